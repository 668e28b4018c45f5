/*
 * Phone-binding step: the right bar button sends the phone, code and initial password to a
 * PhoneBinder, and reGetCode asks for a fresh verification code for the same number. On success
 * the session is marked as having a bound phone, and the screen then acts on the "from" extra it
 * was opened with. mFrom is read in onCreate so that it is ready when onBindSuccess runs.
 */
package com.garlanex.app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.account.PhoneBinder;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.own.SettingAccountSecurityActivity;
import com.garlanex.app.util.text.StringUtil;
import com.umeng.socialize.utils.Log;

/**
 * 第三方登录 绑定手机号
 *
 */
public class ThirdBindPhoneActivity extends BaseVerifyActivity implements PhoneBinder.BindListener {

    private static final String TAG = "ThirdBindPhoneActivity";
    private PhoneBinder mABindPhone;
    private String mFrom;

    public static void open(Context act, String phoneNumber, String from) {
        Intent intent = new Intent(act, ThirdBindPhoneActivity.class);
        intent.putExtra("phone", phoneNumber);
        intent.putExtra("from", from);
        act.startActivity(intent);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The binder and the from value are both set before super.onCreate, so they exist before
        // the base setup runs.
        mABindPhone = new PhoneBinder(this);
        mFrom = getIntent().getStringExtra("from");
        Log.i(TAG,"-----mFrom=" +mFrom);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initView() {
        super.initView();
        mBarView.getRightTextView().setVisibility(View.VISIBLE);
        mBarView.getRightTextView().setText(R.string.maka_save_only);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mVerifyCodeView.setPasswordHint(R.string.maka_password_hint);
    }


    @Override
    public void reGetCode() {
        mAVerifyCode.sendVerifyCode(this,mPhoneNumber);
    }
    @Override
    public void onRightButtonClick(View view) {
        String code = mVerifyCodeView.getCode();
        String initPassword = mVerifyCodeView.getPassword();
        mABindPhone.bindPhone(this,mPhoneNumber,code,initPassword);
    }
    @Override
    public void onBindSuccess() {
        closeProgressDialog();
        //绑定成功
        UserSession.getInstance().setCheckTel(1);
        UserSession.getInstance().setMobile(mPhoneNumber);
        // A null or empty from closes the screen, and so does "from_home". "from_setting" opens
        // the account security screen without closing this one, and any other value leaves the
        // screen open.
        if (!StringUtil.isEmpty(mFrom)) {
            switch (mFrom) {
                case "from_home":
                    finish();
                    break;
                case "from_setting":
                    SettingAccountSecurityActivity.open(this);
                    break;
                default:
                    break;
            }
        }else{
            finish();
        }
    }
    @Override
    public void onBindError() {
        // Only the dialog is closed, so the entered code and password stay in place for a retry.
        closeProgressDialog();
    }
}
