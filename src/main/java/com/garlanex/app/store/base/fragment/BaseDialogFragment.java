/*
 * Base for dialog fragments that show a frameless, centred dialog as wide as the screen and as
 * tall as its content. onCreate picks the style and theme, onCreateDialog builds the dialog with
 * that theme, and onStart sizes its window. A dismiss listener can be given before or after the
 * dialog exists.
 */
package com.garlanex.app.store.base.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garlanex.app.R;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Kept so that a dialog built later in onCreateDialog gets the same listener;
     * setDismissListener also attaches it to a dialog that already exists.
     */
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onStart() {
        // super.onStart() shows the dialog first, so the width and height set after it apply to
        // the window of the shown dialog.
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (dialog != null && window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog_normal);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        if (getDialog() != null) {
            getDialog().setOnDismissListener(this.dismissListener);
        }
    }
}
