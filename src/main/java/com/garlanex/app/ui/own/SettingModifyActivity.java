/*
 * Lets the user change the login password from three text fields. Tapping the confirm button
 * passes the old, new and repeated password, exactly as typed, to ModifyPasswordPresenter, which
 * initData builds with this activity. resetPassword finishes the flow: it drops the push id, ends
 * the session, opens the home screen and shows a success toast.
 */
package com.garlanex.app.ui.own;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garlanex.app.R;
import com.garlanex.app.presenter2.ModifyPasswordPresenter;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.toast.ToastUtil;

/**
 * Description 重置登陆密码
 */

public class SettingModifyActivity extends MakaCommonActivity {
    private ModifyPasswordPresenter mModifyPasswordPresenter;//修改密码逻辑处理类

    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mEnsurePassword;
    private Button mEnsureBtn;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_setting_modify, R.string.maka_modify_password);
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, SettingModifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        mOldPassword = (EditText) findViewById(R.id.old_edtTxt);
        mNewPassword = (EditText) findViewById(R.id.new_edtTxt);
        mEnsurePassword = (EditText) findViewById(R.id.ensure_edtTxt);
        mEnsureBtn = (Button) findViewById(R.id.ensure_btn);
    }

    @Override
    protected void setViewData() {
        // The activity itself is the click listener, so the button's taps arrive in onClick below.
        mEnsureBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        mModifyPasswordPresenter = new ModifyPasswordPresenter(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.ensure_btn:
                // The three strings are read without any check here, so empty or mismatched
                // entries go to the presenter as they are.
                String mOldPwd = mOldPassword.getText().toString();
                String mNewPwd = mNewPassword.getText().toString();
                String mSurePwd = mEnsurePassword.getText().toString();
                mModifyPasswordPresenter.modifyPassword(mOldPwd, mNewPwd, mSurePwd);
                break;
        }
    }


    /**
     * 重置密码成功,删除pushId,退出登录并跳转首页,提示修改成功
     */
    public void resetPassword(Boolean status) {
        // The push id is removed with the current uid before UserSession.logout(), while the
        // session still names the signed-in user.
        removePushId(UserSession.getInstance().getUid());
        UserSession.logout();
        HomeActivity.open(this, true, true);
        ToastUtil.makeToast(R.string.maka_reset_success);
    }
}
