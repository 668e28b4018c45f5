/*
 * Registers an account from phone, verification code and password. register checks the input and
 * toasts the first problem; valid input shows a progress dialog and goes to postRegister, which
 * posts signed JSON to ApiUrls.registerV4Url and parses the reply as a UserModel. When data comes
 * back it saves the user in UserSession, passes the uid to the activity's addPushId, keeps the
 * phone as the saved account and reports to the RegisterListener.
 */
package com.garlanex.app.account;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.net.PhoneValidator;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.model.login.UserModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.crypto.EncryptUtil;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.toast.ToastUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The Register presenter.
 */
public class RegisterPresenter {

    private static final String REGISTER_TAG = "ARegister";
    private RegisterListener listener;

    public interface RegisterListener {
        void registerSuccess();
        void registerError();
    }

    public RegisterPresenter(RegisterListener listener) {
        this.listener = listener;
    }

    public void reset() {
    }

    public void register(MakaCommonActivity activity, final String phone, String code, final String password) {
        // The check order decides which toast shows: an empty code first, then an empty password,
        // then one PhoneValidator rejects; the phone number itself is not validated here.
        if (StringUtil.isEmpty(code)) {
            ToastUtil.showToast(R.string.maka_code_empty);
        } else if (StringUtil.isEmpty(password)) {
            ToastUtil.showToast(R.string.maka_password_empty);
        } else if (!PhoneValidator.isPasswordValid(password)) {
            ToastUtil.showToast(R.string.maka_password_length);
        } else {

            activity.showProgressDialog();

            Map<String, String> params = new HashMap<>();
            // The phone number goes under the username key, and the password is passed through
            // EncryptUtil.encrypt first.
            params.put("username", phone);
            params.put("code", code);
            params.put("password", EncryptUtil.encrypt(password, ""));
            postRegister(activity, ApiUrls.registerV4Url, params, phone);
        }
    }



    /**
     * account is the raw phone number from register, kept for saving after success, while params
     * already hold the encrypted password.
     */
    private void postRegister(final MakaCommonActivity activity, String url,
                        final Map<String, String> params, final String account) {
        Type type = new TypeToken<BaseDataModel<UserModel>>(){}.getType();
        OkHttpUtil.getInstance().postSignedJson(type, url, params,
                new DataCallback<UserModel>() {
            @Override
            public void onLoadSuccess(BaseDataModel<UserModel> userModelBaseDataModel) {
                if (listener != null) {
                    if (userModelBaseDataModel != null && userModelBaseDataModel.getData() != null) {
                        UserModel user = userModelBaseDataModel.getData();
                        // The user is saved first, so the session holds the new user by the time
                        // addPushId and registerSuccess run.
                        UserSession.saveUser(user);
                        activity.addPushId(user.getmUid());
                        if (account != null) {
                            UserSession.saveSavedEmail(account); // remember the registered account.
                        }
                        listener.registerSuccess();
                    } else {
                        listener.registerError();
                    }
                }
            }
        });

    }

}
