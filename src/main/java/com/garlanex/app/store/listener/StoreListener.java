/*
 * Callback for store UI that reports either a StoreEvent action or a dismissal.
 */
package com.garlanex.app.store.listener;

import com.garlanex.app.store.event.StoreEvent;

public interface StoreListener {
    void onAction(StoreEvent event);
    void onDismiss();
}
