/*
 * Binds a mobile number to the account. bindPhone checks code and password, showing a toast and
 * stopping at the first problem, then shows a progress dialog and posts mobile, code and encrypted
 * password as signed JSON to ApiUrls.bindPhoneUrl. A reply carrying a user with a token replaces
 * the session token and reports success to the BindListener; every other parsed reply reports an
 * error.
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
import com.umeng.socialize.utils.Log;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Mobile number binding logic.
 */
public class PhoneBinder {

    private BindListener listener;

    public PhoneBinder(BindListener listener) {
        this.listener = listener;
    }

    public interface BindListener {
        void onBindSuccess();
        void onBindError();
    }

    /**
     * Same check order as reset and register: empty code, empty password, then
     * PhoneValidator.isPasswordValid; the mobile is sent unchecked.
     */
    public void bindPhone(final MakaCommonActivity activity, final String mobile, String code, String password) {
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
            params.put("password", EncryptUtil.encrypt(password, ""));
            // The TypeToken keeps the generic argument, so Gson parses the data field into a
            // UserModel rather than a generic map.
            Type type = new TypeToken<BaseDataModel<UserModel>>(){}.getType();

            OkHttpUtil.getInstance().postSignedJson(type, ApiUrls.bindPhoneUrl, params,
                    new DataCallback<UserModel>() {
                        @Override
                        public void onLoadSuccess(BaseDataModel<UserModel> userModelBaseDataModel) {
                            if (null != listener) {
                                // Three outcomes: no model or no data is an error, a user without
                                // a token is an error, and only a user with a token counts as
                                // bound.
                                if (null != userModelBaseDataModel && userModelBaseDataModel.getData() != null) {
                                    UserModel user = userModelBaseDataModel.getData();
                                    if (user.getmToken() != null) {
                                        ToastUtil.makeToast(R.string.maka_bind_success);
                                        Log.i("TAG", "---->token received");
                                        // The session token is replaced before the listener runs,
                                        // so code in onBindSuccess already sees the new token.
                                        UserSession.getInstance().setToken(user.getmToken());
                                        listener.onBindSuccess();
                                    } else {
                                        listener.onBindError();
                                    }

                                } else {
                                    listener.onBindError();
                                }
                            }
                        }
                    });
        }
    }
}
