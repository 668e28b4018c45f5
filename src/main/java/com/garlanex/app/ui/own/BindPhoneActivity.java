/*
 * Phone entry screen: the next button sends the trimmed number to a VerifyCodeSender. On success
 * it routes to one of two binding screens, chosen by the stored app state, and tags both with
 * "from_setting". onResume closes this screen whenever the logged-in user's detail shows a check
 * flag of 1.
 */
package com.garlanex.app.ui.own;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garlanex.app.R;
import com.garlanex.app.account.VerifyCodeSender;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.login.EmailBindPhoneActivity;
import com.garlanex.app.ui.login.ThirdBindPhoneActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;

/**
 * 绑定手机页面；
 *
 */
public class BindPhoneActivity extends MakaCommonActivity implements VerifyCodeSender.VerifyListener{
    private VerifyCodeSender mAVerifyCode;
    private EditText mEditText;
    public static void open(Context act) {
        act.startActivity(new Intent(act, BindPhoneActivity.class));
    }
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The sender is created before super.onCreate, so it exists before the base setup and
        // before any click.
        mAVerifyCode = new VerifyCodeSender(this);
        super.onCreate(savedInstanceState, R.layout.activity_bind_phone);
    }
    @Override
    protected void initView() {
        super.initView();
        mEditText = (EditText) findViewById(R.id.phone);
        findViewById(R.id.fl_bind_back).setOnClickListener(this);
        findViewById(R.id.tv_bind_next).setOnClickListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The login check comes first, so getUserDetail is only called for a logged-in session.
        if (UserSession.isLoggedIn() && UserSession.getInstance().getUserDetail().getmCheckTel() == 1){
            finish();
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.fl_bind_back:
                finish();
                break;
            case R.id.tv_bind_next:
                mAVerifyCode.sendVerifyCode(this,mEditText.getText().toString().trim());
                break;
            default:
                break;
        }
    }
    @Override
    public void onVerifySuccess(String phone) {
        closeProgressDialog();
        AppStateManager mAppStateManager = new AppStateManager(this);
        // When isLoadTypeTwo is true the number goes to ThirdBindPhoneActivity, otherwise to
        // EmailBindPhoneActivity. Both receive "from_setting", which ThirdBindPhoneActivity
        // answers by opening the account security screen after a successful bind.
        if (mAppStateManager.isLoadTypeTwo()) {
            ThirdBindPhoneActivity.open(this, phone, "from_setting");
        } else {
            EmailBindPhoneActivity.open(this, phone, "from_setting");
        }
    }
    @Override
    public void onVerifyError() {
        // Only the dialog is closed, and the typed number stays in the field for a retry.
        closeProgressDialog();
    }
}
