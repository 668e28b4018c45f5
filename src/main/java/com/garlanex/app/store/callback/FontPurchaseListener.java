package com.garlanex.app.store.callback;

import android.content.DialogInterface;

import com.garlanex.app.store.event.StoreEvent;

/**
 * The view that asks for a font: it shows the wait while the membership rights load and hears
 * whether the font may be used.
 */
public interface FontPurchaseListener extends StoreEvent {
    void onPurchaseResult(boolean isStart, boolean automatic, boolean success);

    void showDialog(DialogInterface.OnCancelListener onCancelListener);

    void hideDialog();
}
