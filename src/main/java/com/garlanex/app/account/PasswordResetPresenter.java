/*
 * Resets a password from a mobile number, verification code and new password. resetPassword checks
 * its input in order and shows a toast for the first problem without any network call; valid input
 * shows the activity's progress dialog, posts signed JSON to ApiUrls.passwordV4Url and reports the
 * outcome to the ResetListener given at construction.
 */
package com.garlanex.app.account;

import com.garlanex.app.R;
import com.garlanex.app.net.PhoneValidator;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.crypto.EncryptUtil;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The password reset presenter.
 */
public class PasswordResetPresenter {

    private ResetListener listener;

    public PasswordResetPresenter(ResetListener listener) {
        this.listener = listener;
    }

    /**
     * At most one of these runs per parsed reply, and neither when the listener is null.
     */
    public interface ResetListener {
        void onResetSuccess();
        void onResetError();
    }

    public void resetPassword(MakaCommonActivity activity, String mobile, String code, String password) {

        // The order of checks decides which toast shows: an empty code first, then an empty
        // password, then one PhoneValidator rejects; the mobile number is not checked here.
        if (StringUtil.isEmpty(code)) {
            ToastUtil.showToast(R.string.maka_code_empty);
        } else if (StringUtil.isEmpty(password)) {
            ToastUtil.showToast(R.string.maka_password_empty);
        } else if (!PhoneValidator.isPasswordValid(password)) {
            ToastUtil.showToast(R.string.maka_password_length);
        } else {
            activity.showProgressDialog();
            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("code", code);
            // Only the password goes through EncryptUtil.encrypt; mobile and code are sent as
            // given.
            params.put("password", EncryptUtil.encrypt(password, ""));

            OkHttpUtil.getInstance().postSignedJson(BaseDataModel.class, ApiUrls.passwordV4Url, params,
                    new DataCallback() {
                @Override
                public void onLoadSuccess(BaseDataModel o) {
                    // Any non-null parsed model counts as success; its contents are not inspected.
                    if ((listener != null))
                    {
                        if (o != null){
                            listener.onResetSuccess();
                        }else {
                            listener.onResetError();
                        }

                    }

                }
            });
        }
    }

}
