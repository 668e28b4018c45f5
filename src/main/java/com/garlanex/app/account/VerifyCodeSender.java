/*
 * Requests a verification code for a mobile number in three flows: registration, password reset
 * and phone binding. Each public method first checks the number with StringUtil.isValidMobile and
 * reports onVerifyError when it fails; otherwise it shows a progress dialog and calls
 * requestVerify with its own URL. requestVerify posts the mobile as signed JSON and reports
 * onVerifySuccess with the number, or onVerifyError, to the VerifyListener.
 */
package com.garlanex.app.account;

import com.garlanex.app.R;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.toast.ToastUtil;

import java.util.HashMap;

/**
 * Send verify code.
 */
public class VerifyCodeSender {

    /**
     * Suffixes appended to ApiUrls.verifyCodeUrl to pick the registration or reset code; binding
     * uses ApiUrls.bindVerifyUrl instead.
     */
    private static final String REG_PATH = "reg/";
    private static final String RESET_PATH = "reset/";
    private VerifyListener listener;

    public VerifyCodeSender(VerifyListener listener) {
        this.listener = listener;
    }

    public interface VerifyListener {
        void onVerifySuccess(String mobile);
        void onVerifyError();
    }

    public void sendRegisterCode(final MakaCommonActivity activity, final String mobile) {
        // An invalid number gets both the toast shown by isMobileInvalid and an onVerifyError,
        // with no progress dialog and no request sent.
        if (isMobileInvalid(mobile)) {
            if (listener != null) {
                listener.onVerifyError();
            }
        } else {
            activity.showProgressDialog();
            requestVerify(mobile, ApiUrls.verifyCodeUrl + REG_PATH);
        }
    }

    public void sendResetCode(final MakaCommonActivity activity, final String mobile) {
        if (isMobileInvalid(mobile)) {
            if (listener != null) {
                listener.onVerifyError();
            }
        } else {
            activity.showProgressDialog();
            requestVerify(mobile, ApiUrls.verifyCodeUrl + RESET_PATH);
        }
    }

    public void sendVerifyCode (final MakaCommonActivity activity, final String mobile){
        if (isMobileInvalid(mobile)) {
            if (listener != null) {
                listener.onVerifyError();
            }
        } else {
            activity.showProgressDialog();
            requestVerify(mobile, ApiUrls.bindVerifyUrl);
        }
    }

    /**
     * Returns true for an invalid number and shows the mobile error toast as a side effect, so
     * each of the three flows shows it.
     */
    private boolean isMobileInvalid (String mobile) {
        boolean invalid = false;
        // check mobile first.
        if (!StringUtil.isValidMobile(mobile)) {
            ToastUtil.makeToast(R.string.maka_mobile_error);
            invalid = true;
        }
        return invalid;
    }

    private void requestVerify(final String mobile, String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);

        OkHttpUtil.getInstance().postSignedJson(BaseDataModel.class, url, params,
                new DataCallback() {
                    @Override
                    public void onLoadSuccess(BaseDataModel baseDataModel) {
                        if (listener != null) {
                            if (baseDataModel != null) {
                                // The mobile passed back is the one captured when this request was
                                // sent, so overlapping requests each report their own number.
                                listener.onVerifySuccess(mobile);
                            } else {
                                listener.onVerifyError();
                            }
                        }
                    }
                });

    }

}
