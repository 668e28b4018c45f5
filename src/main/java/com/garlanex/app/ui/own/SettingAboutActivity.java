/*
 * About screen that shows the app version and offers two actions: opening the user agreement in
 * the in-app web view and copying a text resource to the clipboard.
 */
package com.garlanex.app.ui.own;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.util.AppConfig;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.system.KeyboardUtil;

public class SettingAboutActivity extends MakaCommonActivity {
    private TextView mProtocol;
    private TextView mCopy;
    private TextView mVersion;

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Calls the base class's layout-and-title overload instead of super.onCreate(Bundle),
        // which is why the missing-super lint check is suppressed.
        onCreate(savedInstanceState, R.layout.activity_about,R.string.maka_about);
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, SettingAboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        mProtocol = (TextView) findViewById(R.id.protocol);
        mCopy = (TextView) findViewById(R.id.copy);
        mVersion = (TextView) findViewById(R.id.version);
        // Shows the version name from AppConfig after a "V " prefix.
        mVersion.setText("V "+ AppConfig.getVersionName(this));

        // Both entries send their clicks to onClick below.
        mProtocol.setOnClickListener(this);
        mCopy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.protocol:
                // Opens the user agreement page in WebViewActivity, titled with a localized
                // string.
                WebViewActivity.open(this, "http://www.app-vendor.example/home/UserAgreement.html",
                        getString(R.string.maka_about_user_protocol));
                break;
            case R.id.copy:
                // Copies the string resource's text, then confirms with a toast.
                KeyboardUtil.copyToClipboard(getString(R.string.maka_weixin));
                ToastUtil.showToast(R.string.maka_copy_success);
                break;
        }
    }
}
