/*
 * Account security screen that switches between two states each time it resumes, based on the
 * session's user detail. When getmCheckTel() is 0 the bind-phone row is clickable, and for logins
 * that AppStateManager reports as type two the modify-password row is hidden; otherwise the stored
 * mobile number is shown, the bind row is locked and modify-password is visible. Tapping
 * bind-phone opens either BindPhoneActivity or a verification dialog, depending on whether a safe
 * mobile is on record.
 */
package com.garlanex.app.ui.own;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.login.UserDetailModel;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.view.VerifySafeMobileDialog;

public class    SettingAccountSecurityActivity extends MakaCommonActivity{
    private TextView mPhone;
    private VerifySafeMobileDialog mVerifySafeMobileDialog;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls the base class's layout overload instead of super.onCreate(Bundle), which is why
        // the missing-super lint check is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_setting_account_security);
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, SettingAccountSecurityActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        mPhone = (TextView) findViewById(R.id.phone);
        findViewById(R.id.fl_security_back).setOnClickListener(this);
    }

    @Override
    protected void setViewData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume, so the rows are re-evaluated each time the screen comes back to the
        // front.
        if (UserSession.getInstance().getUserDetail().getmCheckTel() == 0) {
            boolean isAnonymouslyLogin = new AppStateManager(this).isLoadTypeTwo();
            findViewById(R.id.bind_phone).setOnClickListener(this);
            if (isAnonymouslyLogin) {
                // This branch only hides the row and never shows it, so otherwise it keeps
                // whatever visibility it already had.
                findViewById(R.id.modify_password).setVisibility(View.GONE);
            }
        } else {
            UserDetailModel model = UserSession.getInstance().getUserDetail();
            mPhone.setText(model.getMobile());
            findViewById(R.id.right_image).setVisibility(View.GONE);
            // Turning clickability off after an earlier resume may have set a listener stops the
            // bound row from reacting.
            findViewById(R.id.bind_phone).setClickable(false);
            findViewById(R.id.modify_password).setVisibility(View.VISIBLE);
        }
        // Set on every resume, in both states.
        findViewById(R.id.modify_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.fl_security_back:
                finish();
                break;
            case R.id.bind_phone:

                String safeMobile = UserSession.getInstance().getUserDetail().getmSafeMobile();
                // With no safe mobile on record the user is sent to bind one; otherwise a
                // verification dialog is shown.
                if (StringUtil.isEmpty(safeMobile)) {
                    BindPhoneActivity.open(this);
                } else {
                    Log.d("MakaCommonActivity", "click bind_phone");

                    // The dialog is created once with the "from_setting" source and reused on
                    // later taps.
                    if (mVerifySafeMobileDialog == null) {
                        mVerifySafeMobileDialog = new VerifySafeMobileDialog(this,
                                "from_setting");
                    }

                    mVerifySafeMobileDialog.show();


                }
                break;
            case R.id.modify_password:
                SettingModifyActivity.open(v.getContext());
                break;
            default:
                break;
        }
    }

}
