/*
 * Builds a shared screen where the user enters an SMS code and a password for a phone number
 * passed in the launching intent. Subclasses decide what resending a code does and what the bar's
 * right button submits. The phone number and the code sender are prepared before the parent
 * onCreate is called. Success and error callbacks from the sender close the progress dialog. A
 * successful send also starts the view's countdown. Back needs two presses within a short window
 * to leave.
 */
package com.garlanex.app.ui.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.account.VerifyCodeSender;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.view.own.VerifyCodeView;

public abstract class BaseVerifyActivity extends MakaCommonActivity implements VerifyCodeSender.VerifyListener {
    protected static final String KEY_PHONE = "phone";
    public static final String KEY_FROM = "from";
    public static final String FROM_HOME = "from_home";
    public static final String FROM_SETTING = "from_setting";

    /**
     * Window in milliseconds after a first back press during which a second press leaves the
     * screen.
     */
    private static final int OUT_DELAY = 3000;
    protected VerifyCodeSender mAVerifyCode;
    protected String mPhoneNumber;
    protected VerifyCodeView mVerifyCodeView;
    /**
     * True from a first back press until the delayed runnable clears it OUT_DELAY later.
     */
    private boolean mOut;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Null if the launcher put no phone extra, and the view is then given null as its number.
        mPhoneNumber = this.getIntent().getStringExtra(KEY_PHONE);
        mAVerifyCode = new VerifyCodeSender(this);
        super.onCreate(savedInstanceState, R.layout.activity_base_verify, R.string.maka_bind_phone);
    }

    @Override
    protected void initView() {
        super.initView();
        mVerifyCodeView = (VerifyCodeView) findViewById(R.id.verify_view);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mVerifyCodeView.setPhoneNumber(mPhoneNumber);
        View getCode = mVerifyCodeView.findViewById(R.id.re_get);
        // The resend control sits inside the code view, and onClick routes its clicks to the
        // subclass's reGetCode.
        getCode.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.re_get:
                reGetCode();
                break;
        }
    }

    public abstract void reGetCode();


    @Override
    public void onBackPressed() {
        // Example: a press at 0 s arms the flag and shows the tip, and a press at 2 s exits. A
        // press at 4 s only shows the tip again, because the runnable reset the flag at 3 s.
        if(mOut){
            super.onBackPressed();
        }else {
            mOut = true;
            ToastUtil.showToast(R.string.maka_out_verify_tip);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOut = false;
                }
            }, OUT_DELAY);
        }
    }

    @Override
    public void onVerifySuccess(String phone) {
        // The countdown starts only once the sender reports the code was sent.
        mVerifyCodeView.startCountdown();
        closeProgressDialog();
    }

    @Override
    public void onVerifyError() {
        closeProgressDialog();
    }


}
