/*
 * Binds the phone number from the intent to the current account using the shared verification
 * screen. The bar's right "save" button sends the phone, code and password to PhoneBinder. On
 * success it records the number in UserSession, then routes by the string "from" extra. Home or a
 * missing value closes the screen. Setting opens the account security screen, and any other value
 * stays here.
 */
package com.garlanex.app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.account.PhoneBinder;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.own.SettingAccountSecurityActivity;
import com.garlanex.app.util.text.StringUtil;
import com.umeng.socialize.utils.Log;

public class EmailBindPhoneActivity extends BaseVerifyActivity implements PhoneBinder.BindListener {
    private static final String TAG = "EmailBindPhoneActivity";
    private PhoneBinder mABindPhone;
    /**
     * One of BaseVerifyActivity.FROM_HOME or FROM_SETTING, or null when the launcher gave none.
     */
    private String mFrom;

    public static void open(Context context, String phone, String from) {
        Intent intent = new Intent(context, EmailBindPhoneActivity.class);
        intent.putExtra(KEY_PHONE, phone);
        intent.putExtra(BaseVerifyActivity.KEY_FROM, from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so both exist ahead of the base class setup.
        mABindPhone = new PhoneBinder(this);
        mFrom = getIntent().getStringExtra(BaseVerifyActivity.KEY_FROM);
        Log.i(TAG, "-----mFrom=" + mFrom);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        TextView right = mBarView.getRightTextView();
        right.setText(R.string.maka_save_only);
        right.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mVerifyCodeView.setPasswordHint(R.string.maka_email_bind_phone_hint);
    }


    @Override
    public void reGetCode() {
        // Uses the plain verification send, not the reset-code send used by the password-reset
        // screen.
        mAVerifyCode.sendVerifyCode(this, mPhoneNumber);
    }

    @Override
    public void onRightButtonClick(View view) {
        String code = mVerifyCodeView.getCode();
        String pwd = mVerifyCodeView.getPassword();
        // The code and password are passed as typed, with no local check for empty input.
        mABindPhone.bindPhone(this, mPhoneNumber, code, pwd);
    }

    @Override
    public void onBindSuccess() {
        closeProgressDialog();
        UserSession.getInstance().setCheckTel(1);
        UserSession.getInstance().setMobile(mPhoneNumber);
        // A null or empty origin is treated like home and just finishes. FROM_SETTING opens the
        // security screen without finishing this one. An unknown value does neither.
        if (!StringUtil.isEmpty(mFrom)) {
            switch (mFrom) {
                case FROM_HOME:
                    finish();
                    break;
                case FROM_SETTING:
                    SettingAccountSecurityActivity.open(this);
                    break;
                default:
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBindError() {
        closeProgressDialog();
    }
}
