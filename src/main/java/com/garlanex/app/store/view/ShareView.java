package com.garlanex.app.store.view;

import android.content.DialogInterface;

/**
 * A view that shares through SharePresenter.
 */
public interface ShareView {
    void onShareSuccess();

    void onShareFail();

    void showDialog(DialogInterface.OnCancelListener listener);

    void hideDialog();
}
