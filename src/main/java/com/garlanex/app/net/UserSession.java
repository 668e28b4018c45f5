/*
 * Keeps the signed-in user's profile in a private SharedPreferences file and mirrors it in memory.
 * A session exists while a non-empty token is stored; getInstance builds the single instance only
 * then, loading every field into userDetail, and otherwise returns null, so saveUser must run
 * first. Instance setters commit to preferences and then update userDetail so both stay in step,
 * while the static save methods write only to preferences. logout clears the server session, the
 * user file, related caches and the instance, while a separate file keeps the saved login email.
 */
package com.garlanex.app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.garlanex.app.homepage.HomeNoticeRepository;
import com.garlanex.app.model.login.UserDetailModel;
import com.garlanex.app.model.login.UserModel;
import com.garlanex.app.presenter.SharedPrefsMyProjectCache;
import com.garlanex.app.store.holder.EmptyHolder;
import com.garlanex.app.util.io.DailyClickStats;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ImageUploader;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.system.AppContext;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.IOException;

/**
 * 用户信息会话
 */
public class UserSession {

	private static final int			SUCCESS_CODE	= 200;
	private static final int			TOKEN_INVALID_CODE = 106;
	private static final String			PREFS_NAME		= "user";
	private static final String			LOGOUT_PREFS_NAME = "user_logout";
	
	private static final String			KEY_UID			= "uid";
	private static final String			KEY_EMAIL		= "email";
	private static final String			KEY_NICKNAME	= "nickname";
	private static final String			KEY_LEVEL		= "level";		// 用户等级
	private static final String			KEY_THUMB		= "thumb";
	private static final String			KEY_TOKEN		= "token";
	private static final String			KEY_USERNAME	= "username";
	private static final String			KEY_COMPANY		= "company";
	private static final String			KEY_TRUENAME	= "truename";
	private static final String			KEY_MOBILE		= "mobile";
	private static final String			KEY_PROVINCE	= "province";
	private static final String			KEY_CITY		= "city";
	private static final String			KEY_INDUSTRY	= "industry";

	private static final String         KEY_SAVED_EMAIL = "saved_email";
	private static final String KEY_NOTICE       = "notice";
	private static final String KEY_TYPE         = "type";
	private static final String KEY_ACCOUNT_BALANCE = "acountBalance";
	private static final String KEY_CHECK_TEL       = "check_tel";
	private static final String KEY_PLATFORM        = "platform";
	private static final String KEY_SAFE_MOBILE     = "safe_mobile";
	private static final String KEY_BIND_SHOW = "bindShow";

	private static UserSession			instance;
	/**
	 * Loaded once in the static block and shared by all methods; isLoggedIn loads it again if it
	 * is still null.
	 */
	private static SharedPreferences	prefs;

	/**
	 * In-memory copy of the stored profile, filled when the instance is built and again only by
	 * reloadUserDetail; the static save methods do not touch it.
	 */
	private UserDetailModel				userDetail;

	static {
		prefs = loadPreferences();
	}

	private UserSession() {
		userDetail = loadUserDetail();
	}

	/**
	 * Returns null when no token is stored, so callers must check; after logout sets instance to
	 * null, the next call builds a fresh instance from whatever is stored then.
	 */
	public static UserSession getInstance() {
		if (instance == null) {
			if (isLoggedIn()) {
				instance = new UserSession();
			}
		}
		return instance;
	}

	/**
	 * Writes the login fields, token included, with a synchronous commit; an existing instance
	 * keeps its old userDetail until reloadUserDetail is called.
	 */
	public static void saveUser(UserModel user) {
		Editor editor = prefs.edit();
		editor.putString(KEY_UID, user.getmUid());
		editor.putString(KEY_EMAIL, user.getmEmail());
		editor.putString(KEY_NICKNAME, user.getNickname());
		editor.putString(KEY_THUMB, user.getmAvatar());
		editor.putInt(KEY_LEVEL, user.getmLevel());
		editor.putString(KEY_TOKEN, user.getmToken());
		editor.putString(KEY_NOTICE, user.getmNoticeOpen()); // 是否开启通知
		editor.putString(KEY_TYPE, user.getmType()); // 通知方式
		editor.putString(KEY_ACCOUNT_BALANCE, user.getmAcountBalance());
		editor.putInt(KEY_CHECK_TEL, user.getmCheckTel());
		editor.putString(KEY_SAFE_MOBILE, user.getmSafeMobile());
		editor.putInt(KEY_PLATFORM, user.getmPlatform());
		editor.putString(KEY_MOBILE, user.getMobile());
		editor.commit();
	}

	public void setAccountBalanceLocal(String mAcountBalance) {
		Editor editor = prefs.edit();
		editor.putString(KEY_ACCOUNT_BALANCE, mAcountBalance);
		editor.commit();
		userDetail.setmAcountBalance(mAcountBalance);
	}

	/**
	 * Writes profile fields only; any stored uid, email, avatar, level, token and notice settings
	 * are left as they are.
	 */
	public static void saveUserDetail(UserDetailModel userDetail) {
		Editor editor = prefs.edit();
		editor.putString(KEY_NICKNAME, userDetail.getNickname());
		editor.putString(KEY_USERNAME, userDetail.getUserName());
		editor.putString(KEY_COMPANY, userDetail.getCompany());
		editor.putString(KEY_TRUENAME, userDetail.getTrueName());
		editor.putString(KEY_MOBILE, userDetail.getMobile());
		editor.putString(KEY_PROVINCE, userDetail.getProvince());
		editor.putString(KEY_CITY, userDetail.getCity());
		editor.putString(KEY_INDUSTRY, userDetail.getIndustry());

		editor.putString(KEY_ACCOUNT_BALANCE,
				userDetail.getmAcountBalance());
		editor.putInt(KEY_CHECK_TEL, userDetail.getmCheckTel());
		editor.putString(KEY_SAFE_MOBILE, userDetail.getmSafeMobile());
		editor.putInt(KEY_PLATFORM, userDetail.getmPlatform());

		editor.commit();
	}

	/**
	 * Like the other instance setters below, commits to preferences first and then updates
	 * userDetail, so a later reload gives the same value.
	 */
	public void setNickname(String nickname) {
		Editor editor = prefs.edit();
		editor.putString(KEY_NICKNAME, nickname);
		editor.commit();
		userDetail.setmNickname(nickname);
	}

	public void setAccountBalance(String balance) {
		Editor editor = prefs.edit();
		editor.putString(KEY_ACCOUNT_BALANCE, balance);
		editor.commit();
		userDetail.setmAcountBalance(balance);
	}

	public void setAvatar(String avatar) {
		Editor editor = prefs.edit();
		editor.putString(KEY_THUMB, avatar);
		editor.commit();
		userDetail.setmAvatar(avatar);
	}

	public void setUserName(String name) {
		Editor editor = prefs.edit();
		editor.putString(KEY_USERNAME, name);
		editor.commit();
		userDetail.setUserName(name);
	}
	
	public void setNoticeOpen(String open, String type) {
		Editor editor = prefs.edit();
		editor.putString(KEY_NOTICE, open);
		editor.putString(KEY_TYPE, type);
		editor.commit();

		userDetail.setmNoticeOpen(open, type);
	}

	public void setCompany(String company) {
		Editor editor = prefs.edit();
		editor.putString(KEY_COMPANY, company);
		editor.commit();
		userDetail.setCompany(company);
	}

	public void setTrueName(String trueName) {
		Editor editor = prefs.edit();
		editor.putString(KEY_TRUENAME, trueName);
		editor.commit();
		userDetail.setTrueName(trueName);
	}

	public void setMobile(String mobile) {
		Editor editor = prefs.edit();
		editor.putString(KEY_MOBILE, mobile);
		editor.commit();
		userDetail.setmMobile(mobile);
	}

	public void setProvinceAndCity(String province, String city) {
		Editor editor = prefs.edit();
		editor.putString(KEY_PROVINCE, province);
		editor.putString(KEY_CITY, city);
		editor.commit();
		userDetail.setProvince(province);
		userDetail.setCity(city);
	}

	public void setCheckTel(int checkTel) {
		Editor editor = prefs.edit();
		editor.putInt(KEY_CHECK_TEL, checkTel);
		editor.commit();
		userDetail.setmCheckTel(checkTel);
	}

	public void setIndustry(String industry) {
		Editor editor = prefs.edit();
		editor.putString(KEY_INDUSTRY, industry);
		editor.commit();
		userDetail.setIndustry(industry);
	}

	public static void logout() {
		// The DELETE to the user sessions URL runs on an IO thread; an IOException or
		// RuntimeException yields a null model instead of an error.
		Observable.just(ApiUrls.formatWithUid(ApiUrls.userSessionsUrl))
				.map(new Func1<String, BaseDataModel>() {
					@Override
					public BaseDataModel call(String url) {
						BaseDataModel model;
						try {
							String resultBody = OkHttpUtil.getInstance()
									.requestWithMethodSigned(url, "DELETE",
											null).execute().body()
									.string();
							model = GsonUtils.getGson().fromJson(resultBody,
									BaseDataModel.class);
						} catch (IOException e) {
							e.printStackTrace();
							model = null;
						} catch (RuntimeException e) {
							e.printStackTrace();
							model = null;
						}
						return model;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<BaseDataModel>() {
					@Override
					public void call(BaseDataModel model) {
						// Runs on the main thread whatever the reply, null included. apply updates
						// the in-memory preferences at once, so isLoggedIn reads false right after
						// this even before the disk write ends.
						Editor editor = prefs.edit();
						editor.clear();
						editor.apply();

						EventBus.getInstance().post(new EmptyHolder());

						new SharedPrefsMyProjectCache().clearProjects();

						HomeNoticeRepository.clearCache();

						// Dropping the instance makes getInstance return null until a new token is
						// saved.
						instance = null;

						ImageUploader.stopAll();

                        new DailyClickStats().clear();
					}
				});
	}

	/**
	 * 返回保存在本地的邮箱 这个邮箱用于自动填充登陆框
	 */
	public static String getSavedEmail() {
		// Read from the separate logout file, which logout does not clear, so the email outlives a
		// logout; gives "" when none was saved.
		Context context = AppContext.getContext();
		return context.getSharedPreferences(LOGOUT_PREFS_NAME,
				Context.MODE_PRIVATE).getString(KEY_SAVED_EMAIL, "");
	}

	/**
	 * 是否已经登陆，判断token是否为空
	 */
	public static boolean isLoggedIn() {
		if (prefs == null) {
			prefs = loadPreferences();
		}
		// The token is the only sign of a login; a missing key reads as "", so a cleared file
		// reports false.
		return !prefs.getString(KEY_TOKEN, "").equals("");
	}

	private static SharedPreferences loadPreferences() {
		Context context = AppContext.getContext();
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private UserDetailModel loadUserDetail() {
		// Missing keys fall back to empty strings and zero, except notice state "open" and notice
		// type "0".
		UserDetailModel user = new UserDetailModel();
		user.setmUid(prefs.getString(KEY_UID, ""));
		user.setmNickname(prefs.getString(KEY_NICKNAME, ""));
		user.setmEmail(prefs.getString(KEY_EMAIL, ""));
		user.setmAvatar(prefs.getString(KEY_THUMB, ""));
		user.setmToken(prefs.getString(KEY_TOKEN, ""));
		user.setmLevel(prefs.getInt(KEY_LEVEL, 0));

		// 通知
		user.setmNoticeOpen(prefs.getString(KEY_NOTICE, "open"),
				prefs.getString(KEY_TYPE, "0"));
		user.setmAcountBalance(prefs.getString(KEY_ACCOUNT_BALANCE, ""));

		user.setUserName(prefs.getString(KEY_USERNAME, ""));
		user.setCompany(prefs.getString(KEY_COMPANY, ""));
		user.setTrueName(prefs.getString(KEY_TRUENAME, ""));
		user.setProvince(prefs.getString(KEY_PROVINCE, ""));
		user.setIndustry(prefs.getString(KEY_INDUSTRY, ""));
		user.setmMobile(prefs.getString(KEY_MOBILE, ""));
		user.setCity(prefs.getString(KEY_CITY, ""));
		user.setmCheckTel(prefs.getInt(KEY_CHECK_TEL, 0));
		user.setmPlatform(prefs.getInt(KEY_PLATFORM, 0));
		user.setmSafeMobile(prefs.getString(KEY_SAFE_MOBILE, ""));
		return user;
	}

	public String getToken() {
		return userDetail.getmToken();
	}

	public String getUid() {
        // Gives "" rather than throwing if userDetail is null.
        return userDetail == null ? "" : userDetail.getmUid();
	}

	public UserDetailModel getUserDetail() {
		return userDetail;
	}

	/**
	 * 保存邮箱到 本地 退出的时候用
	 */
	public static void saveSavedEmail(String email) {
		Editor editor = getLogoutEditor();
		editor.putString(KEY_SAVED_EMAIL, email);
		editor.commit();
	}

	public static void clearSavedEmail() {
		Editor editor = getLogoutEditor();
		// Clears the whole logout file, not only the saved email key.
		editor.clear();
		editor.commit();
	}

	private static Editor getLogoutEditor() {
		Context context = AppContext.getContext();
		SharedPreferences prefs = context.getSharedPreferences(
				LOGOUT_PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.edit();
	}

	public void reloadUserDetail() {
		userDetail = loadUserDetail();
	}


	/**
	 * Stored in the main user file, so the clear in logout resets it to false; with no session it
	 * reads false.
	 */
	public static boolean isBindShown() {
		if (isLoggedIn()) {
			return prefs.getBoolean(KEY_BIND_SHOW, false);
		}
		return false;
	}

	public static void setBindShown() {
		if (isLoggedIn()) {
			Editor editor = prefs.edit();
			editor.putBoolean(KEY_BIND_SHOW, true);
			editor.commit();
		}
	}

	public void setToken(String token) {
		// Only replaces an existing token; with no stored token nothing is written, so this cannot
		// start a session, which saveUser does.
		if (isLoggedIn()) {
			Editor editor = prefs.edit();
			editor.putString(KEY_TOKEN, token);
			editor.commit();
			userDetail.setmToken(token);
		}
	}

    public static String getCurrentUid(){
        // Null when nobody is logged in, otherwise the uid of the current instance.
        return getInstance() == null ? null : getInstance().getUid();
    }

}
