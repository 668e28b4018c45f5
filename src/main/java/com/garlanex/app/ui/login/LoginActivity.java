/*
 * Runs the login screen in two modes. The default mode shows a WeChat button, and the "other" mode
 * reveals account fields plus QQ and Sina options. The main button's current label decides whether
 * a click starts WeChat authorization or an account login through PhoneValidator. Third-party
 * results come back through the LoginListener callbacks and are passed on to PhoneValidator. A
 * global layout listener infers whether the soft keyboard is up and shifts the layout. The static
 * onTokenDelay flag is set when the screen opens after token expiry and cleared on destroy.
 */
package com.garlanex.app.ui.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.permission.helper.PermissionCallback;
import com.permission.helper.PermissionManager;
import com.garlanex.app.R;
import com.garlanex.app.net.PhoneValidator;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.presenter.CacheErrorCallback;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.share.ShareLoginHelper;
import com.garlanex.app.util.share.ShareLoginView;
import com.garlanex.app.util.toast.ProgressDialogHelper;
import com.garlanex.app.util.toast.ToastUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.Map;

public class LoginActivity extends MakaCommonActivity implements CacheErrorCallback, ActivityProjectImp, ShareLoginView.LoginListener {
    public static final String KEY_FROM = "from";
    public static final String NEW_GUIDE_PROJECT_ID = "project";
    public static final String KEY_MODIFY = "modify";
    /**
     * Integer origins carried under KEY_FROM. FROM_TOKEN (-1) makes onCreate log out first.
     */
    public static final int FROM_HOME = 0;
    public static final int FROM_DESIGN_NORMAL = 1;
    public static final int FROM_DESIGN_CLASSIFY = 2;
    public static final int FROM_TOKEN = -1;

    /**
     * 因 token 失效而打开登录页时置为 true
     */
    public static boolean onTokenDelay = false;
    public static String ID = "";

    private LinearLayout mEditLayout;
    private TextView mLoginSina;
    private TextView mLoginQQ;
    private ShareLoginView mShareOrLoad;
    private TextView mForgetPassword;
    private EditText mEmail;
    private EditText mPassword;
    private TextView mLogin;
    private LinearLayout mLoginLayout;
    private TextView mLoginOther;
    private LinearLayout mLoginOtherLayout;
    private ImageView mWeChatImage;
    private ImageView mLogo;
    /**
     * 软键盘是否显示
     */
    private boolean mIsKeyboardShowing = false;
    /**
     * Read once from the launching intent, defaulting to FROM_HOME when absent.
     */
    private int mFrom;

    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        mFrom = this.getIntent().getIntExtra(KEY_FROM, FROM_HOME);
        if (this.getIntent().getBooleanExtra(KEY_MODIFY, false)) {
            ToastUtil.makeToast(R.string.maka_modify_password_success);
        }
        // Token expiry: the push id for the current uid is removed and the session logged out
        // before the layout is built, and the expiry flag is raised.
        if (mFrom == FROM_TOKEN && UserSession.getInstance() != null) {
            removePushId(UserSession.getInstance().getUid());
            UserSession.logout();
            onTokenDelay = true;
        }
        super.onCreate(savedInstanceState, R.layout.activity_login);
    }

    private ProgressDialogHelper mMakaProgressDialog;//loading

    private boolean mIsFirst = true;

    @Override
    protected void initData() {
        super.initData();
        // The helper is created here, and onActivityResult checks it for null before forwarding to
        // it.
        mShareOrLoad = new ShareLoginHelper(this);
        mShareOrLoad.onPause();
    }

    public static void open(Context context, int from) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(KEY_FROM, from);
        context.startActivity(intent);
    }

    /**
     * When the context is not an Activity, NEW_TASK is added, which Android requires for starting
     * an activity from such a context.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(KEY_FROM, FROM_HOME);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void open(Context context, boolean modify) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(KEY_FROM, FROM_HOME);
        intent.putExtra(KEY_MODIFY, modify);
        context.startActivity(intent);
    }

    /**
     * No KEY_FROM is set, so mFrom falls back to FROM_HOME, and getProjectId later returns this
     * project id.
     */
    public static void open(Context context, String project) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(NEW_GUIDE_PROJECT_ID, project);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Acts only when a session exists, and switches on the origin from the first launch, not
        // on the new intent. Every listed origin finishes, with home also closing the keyboard
        // first, while any other value leaves the screen open.
        if (UserSession.isLoggedIn()) {
            switch (mFrom) {
                case FROM_TOKEN:
                    finish();
                    break;
                case FROM_HOME:
                    closeKeyboard();
                    finish();
                    break;
                case FROM_DESIGN_NORMAL:
                    finish();
                    break;
                case FROM_DESIGN_CLASSIFY:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 不再提示 token失效的信息
        onTokenDelay = false;
    }

    @Override
    public void onRightButtonClick(View view) {
        finish();
    }

    private FrameLayout mBack;
    private FrameLayout mFinish;

    @Override
    protected void initView() {
        super.initView();
        mBack = (FrameLayout) findViewById(R.id.fl_login_back);
        mFinish = (FrameLayout) findViewById(R.id.fl_login_finish);
        mLogo = (ImageView) findViewById(R.id.logo);
        mEditLayout = (LinearLayout) findViewById(R.id.ll_account_edit);
        mEmail = (EditText) findViewById(R.id.email);
        mPassword = (EditText) findViewById(R.id.password);
        mForgetPassword = (TextView) findViewById(R.id.tv_login_forget_password);
        mLoginLayout = (LinearLayout) findViewById(R.id.ll_login_layout);
        mLogin = (TextView) findViewById(R.id.tv_login);
        mWeChatImage = (ImageView) findViewById(R.id.iv_login_we_chat_image);
        mLoginLayout.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mWeChatImage.setOnClickListener(this);

        mLoginOther = (TextView) findViewById(R.id.tv_login_other);
        mLoginOtherLayout = (LinearLayout) findViewById(R.id.ll_login_other);
        mLoginQQ = (TextView) findViewById(R.id.tv_login_qq);
        mLoginSina = (TextView) findViewById(R.id.tv_login_sina);

        // Treats the keyboard as shown when the root height minus the visible frame's bottom
        // exceeds 15% of the root height. Example: a root of 1920 with a bottom of 1100 gives 820,
        // which is over 288, so it counts as shown. A bottom of 1800 gives 120, so it does not.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect visibleRect = new Rect();
                LoginActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
                int screenHeight = LoginActivity.this.getWindow().getDecorView().getRootView().getHeight();
                int keyboardHeight = screenHeight - visibleRect.bottom;
                Log.d("MakaCommonActivity", "keypadHeight = " + keyboardHeight);
                boolean visible = keyboardHeight > screenHeight * 0.15;
                if (visible) {
                    Log.d("MakaCommonActivity", "keyboard is showing");
                    mIsKeyboardShowing = true;
                    logoScrollUp(keyboardHeight);
                } else {
                    mIsKeyboardShowing = false;
                    Log.d("MakaCommonActivity", "keyboard is not showing");
                    logoScrollDown();
                }
            }
        });
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The forget-password link shows only while the password field is empty.
                int length = s.length();
                mForgetPassword.setVisibility(length > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // Prefills the last saved email when one exists.
        String savedEmail = UserSession.getSavedEmail();
        if (savedEmail != null) {
            mEmail.setText(savedEmail);
        }

        mUserMessagePresenter = new PhoneValidator(this, this);
        // Sets the default mode's 160/50 dp logo margins. onBackPressed restores these values, and
        // the "other" mode uses 110/30.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mLogo.getLayoutParams();
        layoutParams.topMargin = ScreenUtils.dpToPx(160.0F);
        layoutParams.bottomMargin = ScreenUtils.dpToPx(50.0F);

        mBack.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mLoginQQ.setOnClickListener(this);
        mLoginSina.setOnClickListener(this);

        mEmail.setOnClickListener(this);
        mPassword.setOnClickListener(this);
        mForgetPassword.setOnClickListener(this);
        mLoginOther.setOnClickListener(this);

        View view = (View)mLogo.getParent();
        // Tapping the logo's parent hides the keyboard for whichever field has focus.
        view.setOnClickListener(new android.view.View.OnClickListener() {
            @TargetApi(11)
            public void onClick(View v) {
                if(mEmail.hasFocus())
                    KeyboardUtil.hideKeyboard(mEmail);
                if(mPassword.hasFocus())
                    KeyboardUtil.hideKeyboard(mPassword);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private PhoneValidator mUserMessagePresenter;


    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_login_forget_password:
                ForgetPasswordActivity.open(this, mEmail.getText().toString().trim());
                addUmengClickStatistics("Login_Forget_Password_ClickKey");
                break;
            case R.id.ll_login_layout:
            case R.id.tv_login:
            case R.id.iv_login_we_chat_image:
                // The mode is read from the button text. Only the exact WeChat label, which
                // onBackPressed sets, starts WeChat login, and any other label logs in with the
                // trimmed email and password.
                if (mLogin.getText().equals("使用微信登录")) onWeixinLoad();
                else {
                    mUserMessagePresenter.login(mEmail.getText().toString().trim(), mPassword.getText().toString().trim());
                    addUmengClickStatistics("Login_Account_ClickKey");
                }
                break;
            case R.id.tv_login_other:
                // Switches to the "other" mode. It tightens the logo margins, shows back, the
                // fields and the QQ/Sina row, hides the WeChat image, and relabels the button so
                // later clicks take the account path.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mLogo.getLayoutParams();
                layoutParams.topMargin = ScreenUtils.dpToPx(110.0F);
                layoutParams.bottomMargin = ScreenUtils.dpToPx(30.0F);
                mBack.setVisibility(View.VISIBLE);
                mEditLayout.setVisibility(View.VISIBLE);
                mLoginOther.setVisibility(View.GONE);
                mLoginOtherLayout.setVisibility(View.VISIBLE);
                mLogin.setText("登录MAKA");
                mWeChatImage.setVisibility(View.GONE);
                break;
            case R.id.tv_login_qq:
                onQQLoad();
                break;
            case R.id.tv_login_sina:
                onSinaLoad();
                break;
            case R.id.fl_login_back:
                onBackPressed();
                break;
            case R.id.fl_login_finish:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go both to UMShareAPI and to the helper.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (mShareOrLoad != null) {
            mShareOrLoad.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Validator errors are not shown on this screen.
     */
    @Override
    public void showErrorMessage(String msg) {
    }

    private void logoScrollUp(int keypadHeight) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mEditLayout.getLayoutParams();
        // Places the fields just above the keyboard. Example: screen 1920, login layout 300, edit
        // layout 400, keyboard 820 and 40 dp as 120 px give a top margin of 280.
        layoutParams.topMargin = ScreenUtils.getScreenHeight() - mLoginLayout.getHeight() - mEditLayout.getHeight() - keypadHeight - ScreenUtils.dpToPx(40.0F);
        mLogo.setVisibility(View.GONE);
    }

    private void logoScrollDown() {
        // Only restores when the logo is hidden, so repeated layout passes with the keyboard down
        // leave the margins alone.
        if (mLogo.getVisibility() != View.VISIBLE) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mEditLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams = (LinearLayout.LayoutParams)mLogo.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.dpToPx(110.0F);
            layoutParams.bottomMargin = ScreenUtils.dpToPx(30.0F);
            mLogo.setVisibility(View.VISIBLE);
        }
    }

    public void onSinaLoad() {
        // Sina login starts only once ACCESS_WIFI_STATE is granted. A denial is just logged.
        PermissionManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.ACCESS_WIFI_STATE}, new PermissionCallback() {
            @Override
            public void onGranted() {
                mShareOrLoad.loginSina(LoginActivity.this);
                addUmengClickStatistics("Login_Sina_ClickKey");
            }

            @Override
            public void onDenied(String permission) {
                Logger.log("MakaCommonActivity", "Permission denied");
            }
        });


    }

    public void onWeixinLoad() {
        mShareOrLoad.loginWeixin(this);
        addUmengClickStatistics("Login_Wechat_ClickKey");
    }

    public void onQQLoad() {
        mShareOrLoad.loginQq(this);
        addUmengClickStatistics("Login_QQ_ClickKey");
    }

    @Override
    public void onBackPressed() {
        // Back closes the keyboard first if it is shown. Otherwise it returns from the "other"
        // mode to the default one, and only from the default mode does it leave the screen.
        if (mIsKeyboardShowing) closeKeyboard();
        else {
            if (mEditLayout.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mLogo.getLayoutParams();
                layoutParams.topMargin = ScreenUtils.dpToPx(160.0F);
                layoutParams.bottomMargin = ScreenUtils.dpToPx(50.0F);
                mBack.setVisibility(View.GONE);
                mEditLayout.setVisibility(View.GONE);
                mLogin.setText("使用微信登录");
                mWeChatImage.setVisibility(View.VISIBLE);
                mLoginOtherLayout.setVisibility(View.GONE);
                mLoginOther.setVisibility(View.VISIBLE);
            } else super.onBackPressed();
        }
    }

    @Override
    public String getProjectId() {
        return getIntent().getStringExtra(NEW_GUIDE_PROJECT_ID);
    }

    @Override
    public void onLoadWeixinSuccess(Map<String, String> map) {
        // The specific errcode "40029" gets a retry toast, and an empty errcode logs in with the
        // unionid, name and avatar. Any other non-empty code does nothing.
        if ("40029".equals(map.get("errcode")))
            ToastUtil.postToastRes(R.string.maka_weixin_load_fail_try);
        else if (TextUtils.isEmpty(map.get("errcode"))) {
            mUserMessagePresenter.loginByWeixin(map.get("unionid"), map.get("screen_name"), map.get("profile_image_url"));
        }
    }

    @Override
    public void onLoadQQSuccess(Map<String, String> map) {
        mUserMessagePresenter.loginByQQ(map.get("openid"), map.get("nickname"), map.get("figureurl_qq_2"));
    }

    @Override
    public void onLoadSinaSuccess(Map<String, String> map) {
        String id = map.get("id");
        // Falls back to "uid" only when "id" is absent. An empty "id" skips the fallback and ends
        // in the failure toast.
        if (id == null) id = map.get("uid");
        if (TextUtils.isEmpty(id)) ToastUtil.showToast(R.string.text_login_fail);
        else mUserMessagePresenter.loginBySina(id, map.get("screen_name"), map.get("profile_image_url"));
    }

    @Override
    public void onLoadFail() {
        ToastUtil.postToastRes(R.string.maka_authorization_fail);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void dispatchException() {

    }

    private void closeKeyboard() {
        // Does nothing unless the layout listener last saw the keyboard as shown.
        if (mIsKeyboardShowing) {
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes grant results to the same PermissionManager that onSinaLoad requested through.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }
}
