/*
 * Starts password recovery from a single field that accepts an email address or a phone number,
 * prefilled from the "email" extra. The bar's right button picks the path. Text containing both
 * '.' and '@' goes to PhoneValidator.findPassword. A phone number asks VerifyCodeSender for a
 * reset code, and once that succeeds it opens ForgetPasswordVerifyActivity for that number.
 * Anything else shows a mobile-error toast. Validator errors arrive through showErrorMessage,
 * which closes the progress dialog before toasting.
 */
package com.garlanex.app.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.account.VerifyCodeSender;
import com.garlanex.app.net.PhoneValidator;
import com.garlanex.app.presenter.ErrorView;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.text.StringUtil;

public class ForgetPasswordActivity extends MakaCommonActivity implements VerifyCodeSender.VerifyListener, ErrorView {
    private static final String KEY_EMAIL = "email";
    private EditText mEmail;
    private TextView mGetPassword;
    private PhoneValidator mUserMessagePresenter;
    private String mEmailAddress;
    private VerifyCodeSender mAVerifyCode;

    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        mEmailAddress = getIntent().getStringExtra(KEY_EMAIL);
        mAVerifyCode = new VerifyCodeSender(this);
        super.onCreate(savedInstanceState, R.layout.activity_forget_password, R.string.maka_forget_title);
        mBarView.setBackgroundColor(Color.parseColor("#333333"));
        mBarView.getRightTextView().setVisibility(View.VISIBLE);
        mBarView.getRightTextView().setText(R.string.maka_get_back);
        // The activity serves as both the context and the ErrorView that receives failures.
        mUserMessagePresenter = new PhoneValidator(this, this);
    }

    public static void open(Context context, String emailAddress) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        intent.putExtra(KEY_EMAIL, emailAddress);
        context.startActivity(intent);
    }


    @Override
    protected void initView() {
        mEmail = (EditText) findViewById(R.id.email);
        // With no extra, the field stays empty.
        if (mEmailAddress != null) {
            mEmail.setText(mEmailAddress);
        }
        mGetPassword = (TextView) findViewById(R.id.get_password);
        mGetPassword.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.get_password:
                // Unlike the right bar button, this sends the trimmed text to findPassword without
                // checking that it looks like an email.
                mUserMessagePresenter.findPassword(mEmail.getText().toString().trim());
                break;
        }
    }


    @Override
    public void onRightButtonClick(View view) {
        String pass = mEmail.getText().toString().trim();
        if (pass.contains(".") && pass.contains("@")) {
            mUserMessagePresenter.findPassword(mEmail.getText().toString().trim());
        } else if (StringUtil.isPhoneNumber(pass)) {
            mAVerifyCode.sendResetCode(this, pass);
        } else {
            ToastUtil.showToast(R.string.maka_mobile_error);
        }
    }

    @Override
    public void showErrorMessage(String msg) {
        closeProgressDialog();
        ToastUtil.showToastOnMainThread(msg);
    }

    @Override
    public void onVerifySuccess(String mobile) {
        closeProgressDialog();
        // Passes on the number the sender reports, which the next screen uses for resend and
        // reset.
        ForgetPasswordVerifyActivity.open(this, mobile);
    }

    @Override
    public void onVerifyError() {
        closeProgressDialog();
    }
}
