package com.garlanex.app.store.model;

/**
 * An entry of the customer VIP list.
 */
public class VipModel {
}
