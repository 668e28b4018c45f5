/*
 * Screen callbacks for push notices: notify on or off, real-time or merged push, and a cancelable
 * wait dialog.
 */
package com.garlanex.app.store.view;

import android.content.DialogInterface;

/**
 * The push notice settings screen.
 */
public interface NoticeView {
    void showNotifyOpen();

    void showNotifyClose();

    void showRealTimePush();

    void showMergePush();

    void showDialog(DialogInterface.OnCancelListener onCancelListener);

    void hideDialog();
}
