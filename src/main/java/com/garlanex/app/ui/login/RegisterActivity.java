/*
 * Registration screen: it collects an email address and two password fields, and on the register
 * tap hands the trimmed email to a PhoneValidator, whose errors come back to showErrorMessage as a
 * toast. The protocol link opens the user agreement in a WebViewActivity, and the login link just
 * closes this screen. Callers launch it through open, which puts a "from" number and a "project"
 * id into the intent; getProjectId reads the project id back from that same intent.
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
import com.garlanex.app.net.ErrorCallback;
import com.garlanex.app.net.PhoneValidator;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.toast.ToastUtil;

/**
 * 注册视图
 * <p/>
 */
public class RegisterActivity extends MakaCommonActivity implements ErrorCallback, ActivityProjectImp {
    private EditText mEmail;

    private EditText mPassword;

    private EditText mEnsurePassword;

    private TextView mProtocol; //注册协议文案

    private TextView mRegister; //提交注册

    private TextView mLogin; //提交登录

    private PhoneValidator mUerMessagePresenter;

    private static final String TAG = RegisterActivity.class.getSimpleName();

    private int mFrom;

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The from extra is read before the base setup runs, and it defaults to 0 when the caller
        // did not supply it.
        mFrom = getIntent().getIntExtra("from", 0);
        // The base class takes the layout and the title resource, and mBarView is only touched
        // after this call.
        super.onCreate(savedInstanceState, R.layout.activity_register_view, R.string.maka_register_maka);
        mBarView.setBackgroundColor(Color.parseColor("#333333"));
        // The validator is built after the base setup, and this activity is passed to it twice: as
        // a context and as the ErrorCallback and ActivityProjectImp it implements.
        mUerMessagePresenter = new PhoneValidator(this, this);
    }

    @Override
    public void onRightButtonClick(View v) {
        finish();
    }

    /**
     * openMakaId is stored under "project", the key getProjectId reads, and from is stored under
     * "from", the key onCreate reads.
     */
    public static void open(Context act, int from, final String openMakaId) {
        Intent intent = new Intent(act, RegisterActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("project", openMakaId);
        act.startActivity(intent);
    }

    @Override
    protected void initView() {
        mEmail = (EditText) findViewById(R.id.email);
        mPassword = (EditText) findViewById(R.id.password);
        mEnsurePassword = (EditText) findViewById(R.id.ensure_password);
        mProtocol = (TextView) findViewById(R.id.protocol);
        mRegister = (TextView) findViewById(R.id.register);
        mLogin = (TextView) findViewById(R.id.login);
    }

    @Override
    protected void setViewData() {
        mProtocol.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        mLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.protocol:
                WebViewActivity.open(this, "http://www.company.example/home/UserAgreement.html", getString(R.string.maka_about_user_protocol));
                break;
            case R.id.login:
                finish();
                break;
            case R.id.register:
                // Only the email is passed on; neither password field is read at this point.
                mUerMessagePresenter.validateEmail(mEmail.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void showErrorMessage(String error) {
        // The toast goes through the main-thread helper, so it shows whichever thread the callback
        // runs on.
        ToastUtil.showToastOnMainThread(error);
    }

    @Override
    public String getProjectId() {
        return getIntent().getStringExtra("project");
    }

}
