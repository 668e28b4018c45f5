package com.garlanex.app.store.event;

/**
 * Marks what a StoreListener's onAction carries.
 */
public interface StoreEvent {
}
