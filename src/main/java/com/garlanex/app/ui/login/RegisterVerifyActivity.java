/*
 * Verification-code step of registration: the phone number comes in through open, and the title
 * bar's right button, relabelled as save, submits the phone, code and password to a
 * RegisterPresenter. Success opens the login screen, and failure only closes the progress dialog.
 * reGetCode asks for a fresh registration code for the same number.
 */
package com.garlanex.app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.account.RegisterPresenter;
import com.garlanex.app.net.ErrorCallback;

/**
 * 注册验证码界面
 *
 */
public class RegisterVerifyActivity extends BaseVerifyActivity implements RegisterPresenter.RegisterListener,ErrorCallback {
    private RegisterPresenter mRegister;

    public static void open(Context act, String phoneNumber) {
        Intent intent = new Intent(act, RegisterVerifyActivity.class);
        intent.putExtra("phone", phoneNumber);
        act.startActivity(intent);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The presenter is created before super.onCreate, so it is already in place while the base
        // setup runs.
        mRegister = new RegisterPresenter(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
    }
    @Override
    public void onRightButtonClick(View view) {
        // The code and password are read from the shared verify view at tap time and are not
        // checked here.
        mRegister.register(this,mPhoneNumber,mVerifyCodeView.getCode(),mVerifyCodeView.getPassword());
    }
    @Override
    protected void setViewData() {
        super.setViewData();
        mBarView.getTitle().setText(R.string.maka_register);
        mBarView.getRightTextView().setVisibility(View.VISIBLE);
        mBarView.getRightTextView().setText(R.string.maka_save_only);
        mVerifyCodeView.setPasswordHint(R.string.maka_password_hint);
    }

    @Override
    public void reGetCode() {
        mAVerifyCode.sendRegisterCode(this, mPhoneNumber);
    }

    @Override
    public void showErrorMessage(String error) {

    }

    @Override
    public void registerSuccess() {
        LoginActivity.open(this);
    }

    @Override
    public void registerError() {
        closeProgressDialog();
    }


}
