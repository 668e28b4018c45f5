package com.garlanex.app.store.holder;

/**
 * Class with no fields or methods; instances carry no data.
 */
public class EmptyHolder {
}
