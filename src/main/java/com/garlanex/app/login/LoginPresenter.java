/*
 * Starts account or third-party logins, posts the credentials to the sessions endpoint and reports
 * the outcome to a LoginView. It also watches window layout to tell the view when the soft
 * keyboard opens or closes. Provider logins go through a ShareLoginView helper, which calls back
 * into this class with a user-info map that becomes an app_third login request. The activity must
 * call initThirdPartyLogin before any provider login, forward its activity results to
 * handleActivityResult, and call release on destroy. Release clears the view, so callbacks check
 * it for null before use.
 */
package com.garlanex.app.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.model.login.UserModel;
import com.garlanex.app.ui.login.ForgetPasswordActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.crypto.DigestUtils;
import com.garlanex.app.util.share.ShareLoginHelper;
import com.garlanex.app.util.share.ShareLoginView;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.text.StringUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class LoginPresenter implements ShareLoginView.LoginListener {
    private MakaCommonActivity activity;
    private LoginView view;
    private ShareLoginView thirdPartyLogin;
    private static final String TAG = "LoginPresenter";

    /**
     * Set by the layout listener and read by handleBack to decide whether back should only hide
     * the keyboard.
     */
    private boolean keyboardVisible = false;
    /**
     * Kept in a field so release can remove the same instance that was registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    public LoginPresenter(MakaCommonActivity activity, LoginView loginView) {
        this.activity = activity;
        this.view = loginView;
    }

    public void registerKeyboardListener() {
        // Created at most once and then reused for later registrations.
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
                    // The visible frame ends at the top of the keyboard, so its gap to the root
                    // height approximates the keyboard height. Example: root 2000px and r.bottom
                    // 1200 give 800, which is above the 300px threshold, so the keyboard counts as
                    // open.
                    int heightDifference = screenHeight - (r.bottom);
                    Log.d(TAG, "keypadHeight = " + heightDifference);

                    // the keyboard counts as open once it covers more than 15% of the root view
                    if (heightDifference > screenHeight * 0.15) {
                        Log.d(TAG, "keyboard is showing");
                        keyboardVisible = true;
                        view.adjustForKeyboard(heightDifference);
                    } else {
                        // Reached on any layout pass without a keyboard, which is why showLogo
                        // checks the logo's visibility first.
                        keyboardVisible = false;
                        view.showLogo();
                        Log.d(TAG, "keyboard is not showing");
                    }

                }
            };
        }
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void openForgetPassword(String email) {
        ForgetPasswordActivity.open(activity, email);
        activity.addUmengClickStatistics("Login_Forget_Password_ClickKey");
    }

    /**
     * Back is handled in order: an open keyboard is closed first, then account mode falls back to
     * WeChat mode, and only WeChat mode closes the activity. Does nothing once release has cleared
     * the view.
     */
    public void handleBack(int accoutVisibility) {
        if (view != null) {
            if (keyboardVisible) {
                hideKeyboard();
            } else if (accoutVisibility == View.VISIBLE) {
                view.showWeChatLogin(activity.getString(R.string.text_login_by_wechat));
            } else {
                activity.finish();
            }
        }
    }

    private void hideKeyboard() {
        // peekDecorView returns null if the window has no decor yet, and then there is no keyboard
        // to hide.
        View v = activity.getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager inputmanger = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void initThirdPartyLogin() {
        thirdPartyLogin = new ShareLoginHelper(activity);
    }

    public void loginWithQQ() {
        // The helper reports back through the LoginListener methods below, which this class
        // implements.
        thirdPartyLogin.loginQq(this);
        activity.addUmengClickStatistics("Login_QQ_ClickKey");
    }

    public void loginWithWeChat() {
        thirdPartyLogin.loginWeixin(this);
        activity.addUmengClickStatistics("Login_Wechat_ClickKey");
    }

    public void loginWithSina() {
        thirdPartyLogin.loginSina(this);
        activity.addUmengClickStatistics("Login_Sina_ClickKey");
    }

    public void loginWithAccount(String email, String password) {
        activity.addUmengClickStatistics("Login_Account_ClickKey");
        Map<String, String> params = new HashMap<>();
        params.put("type", "form");
        params.put("username", email);
        params.put("password", password);
        params.put("plat", "makaPlat");
        requestLogin(params, ApiUrls.sessionsUrl, email);
    }

    private void loginWithThirdParty(String source, String id, String nickName, String thumb) {
        Logger.debug(id + "   " + nickName + "   " + thumb);
        Map<String, String> params = new HashMap<>();
        params.put("type", "app_third");
        params.put("username", id);
        params.put("source", source);
        // The secret is a digest of a fixed prefix joined to the provider id.
        params.put("secret", DigestUtils.digest("YOUR_THIRD_PARTY_LOGIN_SALT" + id));
        params.put("thumb", thumb);
        params.put("nickname", nickName);
        requestLogin(params, ApiUrls.sessionsUrl, null);
    }

    private void requestLogin(final Map<String, String> params, final String url, final String email) {
        // The anonymous TypeToken subclass keeps the generic BaseDataModel<UserModel> type, which
        // a plain class literal would lose to erasure.
        Type t = new TypeToken<BaseDataModel<UserModel>>() {
        }.getType();
        // Shown before the request and closed at the end of onLoadSuccess, after the success or
        // failure callback.
        activity.showProgressDialog();
        OkHttpUtil.getInstance().postSignedJson(t, url, params, new DataCallback<UserModel>() {
            @Override
            public void onLoadSuccess(BaseDataModel<UserModel> result) {
                if (result != null && result.getData() != null) {
                    UserModel data = result.getData();
                    UserSession.saveUser(data);
                    activity.addPushId(data.getmUid());
                    // Account logins remember their email, while third-party logins pass null and
                    // clear any remembered one.
                    if (StringUtil.isEmpty(email)) {
                        UserSession.clearSavedEmail();
                    } else {
                        UserSession.saveSavedEmail(email);
                    }
                    AppStateManager manager = new AppStateManager(activity);
                    // Records which kind of login succeeded, read back from the request's own type
                    // parameter.
                    if ("form".equals(params.get("type"))) {
                        manager.setLoadTypeOne();
                    } else if ("app_third".equals(params.get("type"))) {
                        manager.setLoadTypeTwo();
                    }
                    if(view != null) {
                        view.onLoginSuccess();
                    }
                } else {
                    if(view != null) {
                        view.onLoginFailure();
                    }
                }
                activity.closeProgressDialog();
            }
        });
    }

    @Override
    public void onLoadWeixinSuccess(Map<String, String> data) {
        Logger.log(TAG, "load wechat info success");
        // Each provider uses its own id key: unionid for WeChat, openid for QQ and id for Sina,
        // sent with the source names wechat, qq and weibo.
        loginWithThirdParty("wechat", data.get("unionid"), data.get("screen_name"), data.get("profile_image_url"));
    }

    @Override
    public void onLoadQQSuccess(Map<String, String> data) {
        Logger.log(TAG, "load qq info success");
        loginWithThirdParty("qq", data.get("openid"), data.get("nickname"), data.get("figureurl_qq_2"));
    }

    @Override
    public void onLoadSinaSuccess(Map<String, String> data) {
        String id = data.get("id");
        // A Sina profile without an id is reported as a failure with a toast, and no request is
        // sent.
        if (id == null) {
            ToastUtil.showToast(R.string.text_login_fail);
            if (view != null) {
                view.onLoginFailure();
            }
        } else {
            Logger.log(TAG, "load sina info success");
            loginWithThirdParty("weibo", id, data.get("screen_name"), data.get("profile_image_url"));
        }
    }

    @Override
    public void onLoadFail() {
        Logger.log(TAG, "login fail");
        if (view != null) {
            view.onLoginFailure();
        }
    }

    @Override
    public void onCancel() {
        Logger.log(TAG, "login cancel");
        if (view != null) {
            view.onLoginCancel();
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Null until initThirdPartyLogin runs, so earlier results are ignored.
        if (thirdPartyLogin != null) {
            thirdPartyLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void release() {
        // Removing the listener stops keyboard callbacks, and clearing the view makes late network
        // or provider callbacks skip it.
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        view = null;
    }
}
