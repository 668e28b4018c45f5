/*
 * Runs the second step of a phone-based password reset on the shared verification screen, for the
 * number passed in. The bar's "save" button sends the phone, code and new password to
 * PasswordResetPresenter, and resends use the reset-code send. On success it opens the login
 * screen and shows a success toast without finishing this screen.
 */
package com.garlanex.app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.account.PasswordResetPresenter;
import com.garlanex.app.util.toast.ToastUtil;

public class ForgetPasswordVerifyActivity extends BaseVerifyActivity implements PasswordResetPresenter.ResetListener {

    private PasswordResetPresenter mAResetPassword;

    public static void open(Context context, String phone) {
        Intent intent = new Intent(context, ForgetPasswordVerifyActivity.class);
        intent.putExtra(KEY_PHONE, phone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Created before super.onCreate so it is ready ahead of the base class setup.
        mAResetPassword = new PasswordResetPresenter(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mBarView.getRightTextView().setVisibility(View.VISIBLE);
        mBarView.getRightTextView().setText(R.string.maka_save_only);
        mVerifyCodeView.setPasswordHint(R.string.maka_forget_password_hint);
    }

    @Override
    public void onRightButtonClick(View view) {
        // Code and password are read from the view at click time, with no local validation.
        mAResetPassword.resetPassword(this, mPhoneNumber, mVerifyCodeView.getCode(), mVerifyCodeView.getPassword());
    }

    @Override
    public void reGetCode() {
        mAVerifyCode.sendResetCode(this, mPhoneNumber);
    }

    @Override
    public void onResetSuccess() {
        closeProgressDialog();
        // Login is opened with no extras, so it treats the launch as coming from home.
        startActivity(new Intent(this, LoginActivity.class));
        ToastUtil.makeToast(R.string.maka_reset_password_success);

    }

    @Override
    public void onResetError() {
        closeProgressDialog();
    }


}
