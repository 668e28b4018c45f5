/*
 * Validates account input and drives the login and password reset requests for a
 * MakaCommonActivity. Static checks test emails, QQ numbers, WeChat ids, mobile numbers and
 * password length. Instance methods report failures through one ErrorCallback, which each
 * constructor adapts from its argument. Account logins and third-party logins both build a
 * parameter map and pass it to requestLogin, which posts it and stores the returned user before
 * navigating.
 */
package com.garlanex.app.net;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.model.login.UserModel;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.presenter.CacheErrorCallback;
import com.garlanex.app.presenter.ErrorView;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.login.ActivityProjectImp;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.crypto.DigestUtils;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.toast.ToastUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 账号登录（邮箱/手机 + 密码、微信、QQ、微博）与找回密码，以及账号相关输入的校验
 */
public class PhoneValidator {

    /**
     * Example: a.b+c@x-y.z matches because the domain needs at least one dot-separated part after
     * its first label, while a@x does not.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Five to eleven digits with no leading 0: 10000 passes, while 01234 and 1234 fail.
     */
    private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");
    /**
     * A letter followed by 5 to 19 letters, digits, hyphens or underscores, so 6 to 20 characters
     * in all; wx_123 passes and 1abcdef fails.
     */
    private static final Pattern WECHAT = Pattern.compile("^[a-zA-Z][-_a-zA-Z0-9]{5,19}$");
    private static final int PASSWORD_MIN = 6;
    private static final int PASSWORD_MAX = 16;

    /**
     * Values sent as the type parameter; requestLogin also compares against TYPE_FORM to tell
     * account logins from third-party logins.
     */
    private static final String TYPE_FORM = "form";
    private static final String TYPE_THIRD = "app_third";

    private MakaCommonActivity activity;
    private ErrorCallback errorCallback;

    public PhoneValidator(MakaCommonActivity activity, ErrorCallback errorCallback) {
        this.activity = activity;
        this.errorCallback = errorCallback;
    }

    /**
     * This constructor and the next wrap their argument in an ErrorCallback that forwards the
     * message, so the rest of the class deals with only one callback type.
     */
    public PhoneValidator(MakaCommonActivity activity, final CacheErrorCallback errorCallback) {
        this(activity, new ErrorCallback() {
            @Override
            public void showErrorMessage(String msg) {
                errorCallback.showErrorMessage(msg);
            }
        });
    }

    public PhoneValidator(MakaCommonActivity activity, final ErrorView errorView) {
        this(activity, new ErrorCallback() {
            @Override
            public void showErrorMessage(String msg) {
                errorView.showErrorMessage(msg);
            }
        });
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * Delegates to StringUtil; isValid below is the same test under another name.
     */
    public static boolean isValidMobile(String text) {
        return StringUtil.isValidMobile(text);
    }

    public static boolean isValid(String text) {
        return isValidMobile(text);
    }

    public static boolean isQQ(String text) {
        return text != null && QQ.matcher(text).matches();
    }

    public static boolean isWeChat(String text) {
        return text != null && WECHAT.matcher(text).matches();
    }

    /**
     * 6 to 16 characters.
     */
    public static boolean isPasswordValid(String password) {
        // Both bounds are inclusive: 6 and 16 characters pass, 5 and 17 fail, and null fails.
        return password != null && password.length() >= PASSWORD_MIN && password.length() <= PASSWORD_MAX;
    }

    /**
     * Shows the error and returns false for an empty or malformed email.
     */
    public boolean validateEmail(String email) {
        if (!isEmail(email)) {
            errorCallback.showErrorMessage(activity.getString(R.string.maka_email_error));
            return false;
        }
        return true;
    }

    /**
     * Logs in with an email or mobile number and the password as typed.
     */
    public void login(String account, String password) {
        // An account that is neither an email nor a valid mobile number gets the email error
        // message; the password is checked only for emptiness here, not for length.
        if (!isEmail(account) && !isValidMobile(account)) {
            errorCallback.showErrorMessage(activity.getString(R.string.maka_email_error));
        } else if (StringUtil.isEmpty(password)) {
            errorCallback.showErrorMessage(activity.getString(R.string.maka_password_empty));
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("type", TYPE_FORM);
            params.put("username", account);
            params.put("password", password);
            params.put("plat", "makaPlat");
            requestLogin(params, account);
        }
    }

    public void loginByWeixin(String unionId, String nickName, String thumb) {
        loginWithThirdParty("wechat", unionId, nickName, thumb);
    }

    public void loginByQQ(String openId, String nickName, String thumb) {
        loginWithThirdParty("qq", openId, nickName, thumb);
    }

    public void loginBySina(String id, String nickName, String thumb) {
        loginWithThirdParty("weibo", id, nickName, thumb);
    }

    /**
     * The platform id is sent as the username, and the secret is the DigestUtils digest of a fixed
     * prefix followed by that id, so the secret differs for each id.
     */
    private void loginWithThirdParty(String source, String id, String nickName, String thumb) {
        Map<String, String> params = new HashMap<>();
        params.put("type", TYPE_THIRD);
        params.put("username", id);
        params.put("source", source);
        params.put("secret", DigestUtils.digest("YOUR_THIRD_PARTY_LOGIN_SALT" + id));
        params.put("thumb", thumb);
        params.put("nickname", nickName);
        // A null account makes requestLogin clear the remembered email.
        requestLogin(params, null);
    }

    /**
     * On success the user is stored, the login type recorded (1 account, 2 third party) and the
     * login screen is started again, which closes it; a guide project goes back to the home
     * screen instead. A failure's message is shown by OkHttpUtil.
     */
    private void requestLogin(final Map<String, String> params, final String account) {
        // The anonymous subclass captures the generic type, so the answer is parsed as
        // BaseDataModel<UserModel>.
        Type type = new TypeToken<BaseDataModel<UserModel>>() {
        }.getType();
        activity.showProgressDialog();
        OkHttpUtil.getInstance().postSignedJson(type, ApiUrls.sessionsUrl, params, new DataCallback<UserModel>() {
            @Override
            public void onLoadSuccess(BaseDataModel<UserModel> result) {
                activity.closeProgressDialog();
                // A missing result or missing data ends the callback silently, with the dialog
                // already closed.
                if (result == null || result.getData() == null) {
                    return;
                }
                UserModel user = result.getData();
                // The user is saved and its uid registered for push before any of the navigation
                // below.
                UserSession.saveUser(user);
                activity.addPushId(user.getmUid());
                // Account logins remember the typed account; third-party logins pass null and
                // clear it.
                if (StringUtil.isEmpty(account)) {
                    UserSession.clearSavedEmail();
                } else {
                    UserSession.saveSavedEmail(account);
                }
                AppStateManager manager = new AppStateManager(activity);
                // The type is read from the params that were sent: form maps to load type one, and
                // anything else maps to two.
                if (TYPE_FORM.equals(params.get("type"))) {
                    manager.setLoadTypeOne();
                } else {
                    manager.setLoadTypeTwo();
                }
                // Only an activity implementing ActivityProjectImp can supply a project id; for
                // any other activity the id is null and the else branch runs.
                String projectId = activity instanceof ActivityProjectImp
                        ? ((ActivityProjectImp) activity).getProjectId() : null;
                if (!StringUtil.isEmpty(projectId)) {
                    HomeActivity.open(activity, HomeActivity.ITEM_WORKS, projectId);
                    activity.finish();
                } else {
                    // Starts the current activity's own class with FLAG_ACTIVITY_SINGLE_TOP, so if
                    // that activity is on top of its task, the existing instance receives the
                    // intent through onNewIntent and no new one is created.
                    Intent intent = new Intent(activity, activity.getClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Asks the server to send a password reset mail to the email.
     */
    public void findPassword(String email) {
        // validateEmail has already shown the error when it returns false.
        if (!validateEmail(email)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        activity.showProgressDialog();
        // Uses the raw DataCallback and BaseDataModel, so only the message of the answer is read.
        OkHttpUtil.getInstance().postSignedJson(BaseDataModel.class, ApiUrls.resetPasswordUrl, params, new DataCallback() {
            @Override
            public void onLoadSuccess(BaseDataModel result) {
                activity.closeProgressDialog();
                // A non-null answer shows the server's message and closes the screen; a null one
                // leaves the screen open with the dialog closed.
                if (result != null) {
                    ToastUtil.showToast(result.getmMessage());
                    activity.finish();
                }
            }
        });
    }
}
