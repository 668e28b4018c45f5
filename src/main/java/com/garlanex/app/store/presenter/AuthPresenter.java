/*
 * Checks the user's membership rights before a font purchase and reports three flags to the view.
 * onAction must supply the view before requestAuth is called. requestAuth shows a dialog, starts a
 * reused MemberAuthMission, and hides the dialog again on success or failure. Cancelling the
 * dialog or calling onDismiss cancels the request, and onDismiss also clears the view.
 */
package com.garlanex.app.store.presenter;

import android.content.Context;
import android.content.DialogInterface;

import com.garlanex.app.R;
import com.garlanex.app.store.callback.FontPurchaseListener;
import com.garlanex.app.store.event.StoreEvent;
import com.garlanex.app.store.data.MemberAuthMission;
import com.garlanex.app.store.listener.StoreListener;
import com.garlanex.app.store.model.AuthModel;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.util.toast.ToastUtil;

public class AuthPresenter implements DialogInterface.OnCancelListener, MemberAuthMission.AuthCallback, StoreListener {

    /**
     * The server value that means a right is granted; any other value, including null, reads as
     * false.
     */
    public static final String ENABLED = "1";

    private FontPurchaseListener view;

    private Context context;

    private Font font;

    private MemberAuthMission authMission;

    public AuthPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void onAction(StoreEvent o) {
        // The event object is cast directly, so it must implement FontPurchaseListener or a
        // ClassCastException is thrown.
        view = (FontPurchaseListener) o;
    }

    public void requestAuth() {
        // Passes itself as the dialog's cancel listener; it implements OnCancelListener.
        view.showDialog(this);
        // Created once and reused for later requests from this presenter.
        if (authMission == null) authMission = new MemberAuthMission(this);
        authMission.loadAuth();
    }

    @Override
    public void loadAuthSuccess(AuthModel authModel) {
        if (view != null) {
            view.hideDialog();
            // For example, the flags "1", "0" and null give true, false and false.
            view.onPurchaseResult(ENABLED.equals(authModel.getEnableMaka()), ENABLED.equals(
                    authModel.getEnablePoster()), ENABLED.equals(authModel.getEnableFont()));
        }
    }

    @Override
    public void loadAuthFailed() {
        view.hideDialog();
        ToastUtil.makeToast(context.getString(R.string.maka_exception_network));
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (authMission != null)
            authMission.cancel();
    }

    @Override
    public void onDismiss() {
        // With view cleared, a late loadAuthSuccess does nothing.
        view = null;
        if (authMission != null)
            authMission.cancel();
    }
}
