/*
 * Login screen that switches between a WeChat mode and an account mode with email and password
 * fields. It hands login, back, forgot-password and activity-result events to a LoginPresenter
 * that it creates in initData. The presenter calls back through the LoginView methods to change
 * modes, move the layout when the soft keyboard opens or closes, and report the login outcome. The
 * current mode is held only in the login button's text, which onClick compares to decide which
 * login to start. On success the activity returns RESULT_OK to its caller and finishes, while
 * failures and cancellations leave the screen open.
 */
package com.garlanex.app.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.crash.CrashReporter;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.system.ScreenUtils;

public class LoginActivity extends MakaCommonActivity implements LoginView {
    private static final String TAG = "LoginActivity";
    private LoginPresenter presenter;

    private FrameLayout backLayout;
    private FrameLayout finishLayout;
    private ImageView logoView;
    private LinearLayout accountLayout;
    private EditText emailEdit;
    private EditText passwordEdit;
    private TextView forgetPasswordView;
    private LinearLayout loginLayout;
    private TextView loginButton;
    private ImageView wechatLoginIcon;
    private TextView otherLoginView;
    private LinearLayout otherLoginLayout;
    private TextView qqLoginView;
    private TextView sinaLoginView;

    /**
     * Margins in pixels: the first pair gives the roomier layout that showWeChatLogin uses, and
     * the Shown pair gives the tighter account-mode layout that showLogo restores when the
     * keyboard closes.
     */
    private int logoTopMargin = ScreenUtils.dpToPx(160.0F);
    private int logoBottomMargin = ScreenUtils.dpToPx(50.0F);
    private int logoShownTopMargin = ScreenUtils.dpToPx(110.0F);
    private int logoShownBottomMargin = ScreenUtils.dpToPx(30.0F);

    /**
     * Uses the fixed request code 88, so the caller's onActivityResult gets RESULT_OK with that
     * code after a successful login.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, 88);
    }

    public static void startForResult(Activity activity, int request){
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, request);
    }

    /**
     * Lint's missing-super-call check is suppressed because the one-argument super.onCreate is not
     * called, and the layout resource goes to the base class's two-argument onCreate instead.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_login);

    }

    @Override
    protected void initView() {
        backLayout = (FrameLayout) findViewById(R.id.fl_login_back);
        finishLayout = (FrameLayout) findViewById(R.id.fl_login_finish);
        logoView = (ImageView) findViewById(R.id.logo);
        accountLayout = (LinearLayout) findViewById(R.id.ll_account_edit);
        emailEdit = (EditText) findViewById(R.id.email);
        passwordEdit = (EditText) findViewById(R.id.password);
        forgetPasswordView = (TextView) findViewById(R.id.tv_login_forget_password);
        loginLayout = (LinearLayout) findViewById(R.id.ll_login_layout);
        loginButton = (TextView) findViewById(R.id.tv_login);
        wechatLoginIcon = (ImageView) findViewById(R.id.iv_login_we_chat_image);
        loginButton.setOnClickListener(this);
        wechatLoginIcon.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        otherLoginView = (TextView) findViewById(R.id.tv_login_other);
        otherLoginLayout = (LinearLayout) findViewById(R.id.ll_login_other);
        qqLoginView = (TextView) findViewById(R.id.tv_login_qq);
        sinaLoginView = (TextView) findViewById(R.id.tv_login_sina);
        // Shows the forgot-password link only while the password field is empty, so typing hides
        // it and clearing the field brings it back.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                if (length > 0) {
                    forgetPasswordView.setVisibility(View.GONE);
                } else {
                    forgetPasswordView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() {
        // The third-party helper is created here, before any provider button can be clicked,
        // because the presenter's provider login methods call that helper directly.
        presenter = new LoginPresenter(this, this);
        presenter.initThirdPartyLogin();
        presenter.registerKeyboardListener();
        // Applies the larger logo margin pair, the same one showWeChatLogin sets.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoView.getLayoutParams();
        params.topMargin = logoTopMargin;
        params.bottomMargin = logoBottomMargin;

        backLayout.setOnClickListener(this);
        finishLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        sinaLoginView.setOnClickListener(this);
        emailEdit.setOnClickListener(this);
        passwordEdit.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        otherLoginView.setOnClickListener(this);
    }

    /**
     * Called by the presenter while the keyboard is judged open. It hides the logo and gives the
     * account block a top margin of whatever height is left after the button, the block, the
     * keyboard and 40dp. Example: screen 2000px, button 120px, block 400px, keyboard 800px, and
     * 40dp as 120px on a 3x screen gives 2000-120-400-800-120 = 560px.
     */
    @Override
    public void adjustForKeyboard(int keypadHeight) {
        int margin = ScreenUtils.getScreenHeight() - loginButton.getHeight() - accountLayout.getHeight() - keypadHeight -
                ScreenUtils.dpToPx(40.0F);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) accountLayout.getLayoutParams();
        layoutParams.topMargin = margin;
        logoView.setVisibility(View.GONE);
    }

    @Override
    public void showLogo() {
        // This runs on every layout pass while the keyboard is closed. The visibility check limits
        // the reset to once after adjustForKeyboard has hidden the logo.
        if (logoView.getVisibility() != View.VISIBLE) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) accountLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoView.getLayoutParams();
            params.topMargin = logoShownTopMargin;
            params.bottomMargin = logoShownBottomMargin;
            logoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showWeChatLogin(String buttonText) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoView.getLayoutParams();
        params.topMargin = logoTopMargin;
        params.bottomMargin = logoBottomMargin;
        backLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.GONE);
        loginButton.setText(buttonText);
        otherLoginLayout.setVisibility(View.GONE);
        otherLoginView.setVisibility(View.VISIBLE);
        wechatLoginIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAccountLogin(String buttonText) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoView.getLayoutParams();
        params.topMargin = logoShownTopMargin;
        params.bottomMargin = logoShownBottomMargin;
        backLayout.setVisibility(View.VISIBLE);
        accountLayout.setVisibility(View.VISIBLE);
        otherLoginView.setVisibility(View.GONE);
        otherLoginLayout.setVisibility(View.VISIBLE);
        loginButton.setText(buttonText);
        wechatLoginIcon.setVisibility(View.GONE);
    }

    @Override
    public void onLoginSuccess() {
        Logger.log(TAG, "login success");
        // Tags crash reports with the user id that the presenter saved to the session just before
        // calling this.
        CrashReporter.setUserId(UserSession.getCurrentUid());
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onLoginFailure() {
        // Only logs, so the user can retry on the same screen.
        Logger.log(TAG, "login fail");
    }

    @Override
    public void onLoginCancel() {
        Logger.log(TAG, "login cancel");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_login_forget_password:
                presenter.openForgetPassword(emailEdit.getText().toString().trim());
                break;
            case R.id.ll_login_layout:
            case R.id.iv_login_we_chat_image:
            case R.id.tv_login:
                // The mode is read from the button text. It equals the WeChat string in WeChat
                // mode, and any other text means an account login with the trimmed email and
                // password.
                if (loginButton.getText().equals(getString(R.string.text_login_by_wechat))) {
                    presenter.loginWithWeChat();
                } else {
                    presenter.loginWithAccount(emailEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
                }
                break;
            case R.id.tv_login_other:
                showAccountLogin(getString(R.string.text_login_MAKA));
                break;
            case R.id.tv_login_qq:
                presenter.loginWithQQ();
                break;
            case R.id.tv_login_sina:
                presenter.loginWithSina();
                break;
            case R.id.fl_login_back:
                // Goes through onBackPressed so the presenter chooses between hiding the keyboard,
                // returning to WeChat mode and closing.
                onBackPressed();
                break;
            case R.id.fl_login_finish:
                finish();
                break;
        }
    }

    @Override
    public void dispatchException() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the third-party login helper can complete a provider's login flow.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Never calls super; the presenter decides, using whether the account fields are showing.
        presenter.handleBack(accountLayout.getVisibility());
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the layout listener is removed and any later presenter
        // callbacks find no view.
        presenter.release();
        super.onDestroy();
    }
}
