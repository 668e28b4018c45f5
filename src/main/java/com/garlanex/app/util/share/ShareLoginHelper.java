/*
 * Runs social login and sharing for one Activity, mostly through UMShareAPI, with QQ login going
 * straight through the Tencent SDK. A login call first checks that the target app is installed. It
 * then either finishes the Tencent login and profile fetch, or runs OAuth verification followed by
 * a platform-info fetch; the merged data goes to the LoginListener and the stored authorization is
 * deleted afterwards. Share calls wrap content in UMWeb or UMImage and report results to the
 * ShareResultListener. One lazily created loading dialog is shown on SDK start callbacks and
 * dismissed on end callbacks.
 */
package com.garlanex.app.util.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.garlanex.app.R;
import com.garlanex.app.common.dialog.LoadingDialog;
import com.garlanex.app.util.io.IoUtil;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.network.HttpUtil;
import com.garlanex.app.util.toast.ToastUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权和分享的辅助类
 */
public class ShareLoginHelper implements ShareLoginView {

	private static final String TAG = "ShareOrLogin";
	/**
	 * Created on the first showLoading call and reused afterwards; dismissLoading does nothing
	 * while it is null or hidden.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * 授权API
	 */
	private UMShareAPI shareApi;

	/**
	 * Context for every SDK call, toast string lookup and the loading dialog.
	 */
	private Activity activity = null;

	/**
	 * Stays null until setShareListener is called; every share callback checks for null, and a
	 * cancelled share is never reported to it.
	 */
	private ShareResultListener shareListener = null;

	/**
	 * The UMShareAPI instance is obtained once here and tied to this activity for the helper's
	 * lifetime.
	 */
	public ShareLoginHelper(Activity activity) {
		super();
		this.activity = activity;
		shareApi = UMShareAPI.get(activity);
	}

	/**
	 * Lifecycle hooks required by ShareLoginView; both bodies are empty, so nothing is released
	 * here.
	 */
	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
	}

	/**
	 * 取消授权
	 */
	private void revokeAuth(SHARE_MEDIA platform) {
		// Called after the platform-info fetch so no authorization is kept between logins; every
		// callback result is ignored.
		shareApi.deleteOauth(activity, platform, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA arg0) {
			}

			@Override
			public void onComplete(SHARE_MEDIA arg0, int arg1,
					Map<String, String> arg2) {
			}

			@Override
			public void onError(SHARE_MEDIA arg0, int arg1, Throwable arg2) {
			}

			@Override
			public void onCancel(SHARE_MEDIA arg0, int arg1) {
			}
		});
	}

	public UMShareAPI getShareApi() {
		return shareApi;
	}

	/**
	 * 微信登录
	 */
	@Override
	public void loginWeixin(LoginListener listener) {
		// When the app is missing, only a toast is shown and the listener receives neither success
		// nor failure.
		if (!shareApi.isInstall(activity, SHARE_MEDIA.WEIXIN)) {
			ToastUtil.showToastOnMainThread(activity
					.getString(R.string.text_no_install_we_chat));
			return;
		} else {
			doLogin(SHARE_MEDIA.WEIXIN, listener);
		}
	}

	/**
	 * qq登录
	 */
	@Override
	public void loginQq(LoginListener listener) {
		if (!shareApi.isInstall(activity, SHARE_MEDIA.QQ)) {
			ToastUtil.showToastOnMainThread(activity
					.getString(R.string.text_no_install_qq));
			return;
		} else {
			doLogin(SHARE_MEDIA.QQ, listener);
		}
	}

	/**
	 * 新浪微博登录
	 */
	@Override
	public void loginSina(LoginListener listener) {
		if (!shareApi.isInstall(activity, SHARE_MEDIA.SINA)) {
			ToastUtil.showToastOnMainThread(activity
					.getString(R.string.text_no_install_sina));
			return;
		} else {
			doLogin(SHARE_MEDIA.SINA, listener);
		}
	}

	/**
	 * Reset to false at the start of each non-QQ login and set to true only when verification for
	 * WEIXIN returns usable data; the failure branch of verification reads it.
	 */
	private boolean isWeixinAuth;

	/**
	 * 登陆
	 */
	private void doLogin(final SHARE_MEDIA shareMedia,
			final LoginListener listener) {

		// Checked before any SDK call because every path reports through the listener.
		if (listener == null) {
			throw new NullPointerException("OnLoadListener cannot be null");
		}

		// QQ skips UMShareAPI: the Tencent login (scope "all") passes its result to
		// onQqAuthComplete, and the return stops the OAuth path below from also running.
		if (shareMedia == SHARE_MEDIA.QQ) {
			ToastUtil.makeToast(R.string.maka_authorization_start);
			final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					activity);
			tencent.login(activity, "all", new IUiListener() {

				@Override
				public void onComplete(Object obj) {
					onQqAuthComplete(obj, tencent, listener);
				}

				@Override
				public void onError(UiError e) {
					// This path never shows the loading dialog, so the error branch only toasts
					// and reports failure.
					Logger.debug(
							"LoginView",
							e.errorCode + "\n" + e.errorMessage + "\n"
									+ e.errorMessage);
					ToastUtil.showToast(R.string.maka_authorization_fail);
					listener.onLoadFail();
				}

				@Override
				public void onCancel() {
					listener.onCancel();
				}

			});
			return;
		}
		// Cleared so a flag set by an earlier WEIXIN login cannot suppress the failure report
		// below.
		isWeixinAuth = false;
		Log.d(TAG, "doOauthVerify Start....");
		ToastUtil.makeToast(R.string.maka_authorization_start);
		// Two-step flow: doOauthVerify obtains authorization, and its onComplete then calls
		// getPlatformInfo for the profile.
		shareApi.doOauthVerify(activity, shareMedia, new UMAuthListener() {
			@Override
			public void onError(SHARE_MEDIA media, int arg1, Throwable arg2) {
				// Verification errors are shown only as a toast; the listener is not called on
				// this path.
				Logger.log(TAG, "Do Auth on error");
				ToastUtil
						.makeToast(activity.getString(R.string.text_login_fail));
				dismissLoading();
			}

			@Override
			public void onComplete(final SHARE_MEDIA media, int arg1,
					final Map<String, String> data) {
				Logger.log(TAG, "doOauthVerify data="
						+ (data == null ? null : data.keySet()));
				// Verification counts as successful when a map arrives whose "errcode" value is
				// null.
				if (data != null && data.get("errcode") == null) {
					isWeixinAuth = media == SHARE_MEDIA.WEIXIN ? true : false;

					// The verification dialog is closed here, and getPlatformInfo's onStart
					// reopens it.
					dismissLoading();
					shareApi.getPlatformInfo(activity, media,
							new UMAuthListener() {

								@Override
								public void onStart(SHARE_MEDIA arg0) {
									Logger.log(TAG, "get platform info on start");
									showLoading(null);
								}

								@Override
								public void onError(SHARE_MEDIA media, int arg1,
										Throwable arg2) {
									Logger.log(TAG, "get platform info on error");
									ToastUtil.makeToast(activity
											.getString(R.string.text_login_fail));
									listener.onLoadFail();
									dismissLoading();
								}

								@Override
								public void onComplete(SHARE_MEDIA media,
										int arg1, Map<String, String> fetcData) {
									Logger.log(TAG,
											"get platform info on complete");
									Logger.log(TAG, "getPlatformInfo="
											+ (fetcData == null ? null : fetcData.keySet())
											+ ",data=" + data.keySet());
									if (fetcData != null) {

										// Profile fields are copied into the verification map so
										// the listener gets both sets; a key present in both takes
										// the profile value.
										data.putAll(fetcData);
										switch (shareMedia) {
										case WEIXIN:
											// Any non-empty errcode in the profile counts as
											// failure, and the early return skips dismissLoading
											// and revokeAuth.
											if ("40029"
													.equals(fetcData
															.get("errcode"))
													|| !TextUtils.isEmpty(fetcData
															.get("errcode"))) {
												ToastUtil
														.postToastRes(R.string.maka_weixin_load_fail_try);
												listener.onLoadFail();
												return;
											}
											listener.onLoadWeixinSuccess(data);
											break;
										case SINA:
											// The Sina id is read from "id" and falls back to
											// "uid". For example, {uid:"123"} gives "123" and
											// succeeds, while a profile with neither key shows a
											// toast and returns without calling the listener.
											String id = fetcData.get("id");
											if (id == null) {
												id = fetcData.get("uid");
											}
											if (TextUtils.isEmpty(id)) {
												ToastUtil
														.showToastOnMainThread(activity
																.getString(R.string.text_login_sina_fail));
												return;
											}
											listener.onLoadSinaSuccess(data);
											break;
										case QQ:
											listener.onLoadQQSuccess(data);
											break;
										}

										dismissLoading();
									} else {
										listener.onLoadFail();
										dismissLoading();
									}
									revokeAuth(shareMedia);
								}

								@Override
								public void onCancel(SHARE_MEDIA arg0, int arg1) {
									Logger.log(TAG, "get platform info on cancel");
									dismissLoading();
								}
							});
				} else if (!shareApi.isAuthorize(activity, media)
						&& !isWeixinAuth) {
					// Failure is reported only when verification returned no usable data, the
					// platform is not authorized and the WEIXIN flag is unset.
					listener.onLoadFail();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA arg0, int arg1) {
				ToastUtil.makeToast(R.string.maka_authorization_cancel);
				listener.onCancel();
				dismissLoading();
			}

			@Override
			public void onStart(SHARE_MEDIA arg0) {
				Logger.log(TAG, "Do Auth on start");

				showLoading(null);
			}
		});
	}

	/**
	 * 分享网页
	 */
	public void shareWebPage(final SHARE_MEDIA shareMedia, String webpageUrl,
			String text, String title, Object thumbImg) {
		// thumbImg goes through buildImage, so any type other than Bitmap, String or File throws
		// before sharing starts.
		UMWeb content = new UMWeb(webpageUrl);
		content.setTitle(title);// 标题
		content.setThumb(buildImage(thumbImg));// 缩略图
		content.setDescription(text);// 描述

		// Loading is shown on start; success and error go to shareListener when one is set, and a
		// cancel only closes the dialog.
		new ShareAction(activity).withMedia(content).setPlatform(shareMedia)
				.setCallback(new UMShareListener() {
					@Override
					public void onStart(SHARE_MEDIA arg0) {
						Logger.log(TAG, "share on start");
						showLoading(null);
					}

					@Override
					public void onResult(SHARE_MEDIA arg0) {
						Logger.log(TAG, "share on complete");
						Log.d(TAG, "share=>onResult:" + arg0);
						if (shareListener != null) {
							shareListener.onShareSuccess();
						}
						dismissLoading();
					}

					@Override
					public void onError(SHARE_MEDIA arg0, Throwable arg1) {
						Logger.log(TAG, "share on error");
						if (shareListener != null) {
							shareListener.onShareFail();
						}
						dismissLoading();
					}

					@Override
					public void onCancel(SHARE_MEDIA arg0) {
						Logger.log(TAG, "share on cancel");
						dismissLoading();
					}
				}).share();
		
	}

	/**
	 * 分享图片
	 */

	public void shareImage(final SHARE_MEDIA shareMedia, String title,
			String localImg) {
		// The local image string goes through buildImage, which turns it into a URL image or a
		// file image.
		new ShareAction(activity).withMedia(buildImage(localImg))
				.setPlatform(shareMedia).setCallback(new UMShareListener() {
					@Override
					public void onStart(SHARE_MEDIA arg0) {
						Logger.log(TAG, "share on start");
						showLoading(null);
					}

					@Override
					public void onResult(SHARE_MEDIA arg0) {
						Log.d(TAG, "share=>onResult:" + arg0);

						if (shareListener != null) {
							shareListener.onShareSuccess();
						}
						dismissLoading();
					}

					@Override
					public void onError(SHARE_MEDIA arg0, Throwable arg1) {
						Logger.log(TAG, "share fail");
						if (shareListener != null) {
							shareListener.onShareFail();
						}
						dismissLoading();
					}

					@Override
					public void onCancel(SHARE_MEDIA arg0) {
						Logger.log(TAG, "share cancel");
						dismissLoading();
					}
				}).share();
	}

	private UMImage buildImage(Object image) {

		UMImage umImg = null;
		if (image instanceof Bitmap) {
			// bitmap
			umImg = new UMImage(activity, (Bitmap) image);
		} else if (image instanceof String) {
			// 网络地址，或者本地地址
			String imgUrl = image.toString();
			if (imgUrl.contains("http")) {
				umImg = new UMImage(activity, imgUrl);
			} else {
				umImg = new UMImage(activity, new File(imgUrl));
			}
		} else if (image instanceof File) {
			// file
			umImg = new UMImage(activity, (File) image);
		} else {
			throw new IllegalArgumentException(
					"传入的share对象里面的ImageView 只是能是bitmap、网址和本地的图片地址");
		}

		return umImg;
	}

	@Override
	public void setShareListener(ShareResultListener listener) {
		// Replaces any earlier listener; passing null turns off share reporting.
		shareListener = listener;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (shareApi != null) {
			// The SDK delivers its auth and share callbacks through activity results, so the host
			// forwards them here.
			shareApi.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 显示进度框
	 */
	private void showLoading(DialogInterface.OnCancelListener listener) {
		// The single dialog is reused. The cancel listener is replaced on every call, and null
		// clears it. show runs only when the dialog is hidden, so repeated onStart callbacks do
		// not stack dialogs.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity);
		}
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(listener);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * QQ的授权回调
	 */
	protected void onQqAuthComplete(Object obj, final Tencent tencent,
			final LoginListener listener) {
		// The result is cast to JSONObject. The token and openid are applied only when all three
		// fields are non-empty, and the user-info fetch runs either way.
		final JSONObject response = (JSONObject) obj;
		Log.e("LoginView", "onComplete");
		String token = response.optString("access_token");
		String expires = response.optString("expires_in");
		String openId = response.optString("openid");
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
				&& !TextUtils.isEmpty(openId)) {
			tencent.setAccessToken(token, expires);
			tencent.setOpenId(openId);
		}

		fetchQqUserInfo(tencent, response, listener);
	}

	/**
	 * 获取qq的用户信息
	 */
	private void fetchQqUserInfo(final Tencent tencent,
			final JSONObject response, final LoginListener listener) {
		// On success the login response keys are copied into the profile JSON as strings,
		// overwriting same-named keys. A ret of 100030 diverts to fetchQqUnionId instead. The
		// error and cancel callbacks are empty, so the listener hears nothing from them.
		UserInfo mUserInfo = new UserInfo(activity, tencent.getQQToken());
		mUserInfo.getUserInfo(new IUiListener() {

			@Override
			public void onError(UiError arg0) {
			}

			@Override
			public void onComplete(Object arg0) {
				JSONObject json = (JSONObject) arg0;
				if (json.optInt("ret") == 100030) {
					// ret 为 100030 时改为单独获取 unionid
					fetchQqUnionId(tencent, response, listener);
				} else {
					Iterator<String> keys = response.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						try {
							json.put(key, response.optString(key));
						} catch (JSONException e) {
						}
					}
					returnQqInfo(json, listener);
				}
			}

			@Override
			public void onCancel() {

			}
		});

	}

	private void fetchQqUnionId(final Tencent tencent,
			final JSONObject response, final LoginListener listener) {

		// The network call runs on a new thread. The wrapper text is stripped before JSON parsing,
		// and the unionid is added to the login response rather than to the profile. The result is
		// posted to the main looper, so the listener runs on the main thread. Exceptions are only
		// printed, and no listener method is called.
		new Thread() {
			public void run() {
				super.run();
				try {
					String url = String
							.format("https://graph.qq.com/oauth2.0/me?access_token=%s&unionid=1",
									tencent.getAccessToken());
					url = IoUtil.readString(HttpUtil.openStream(url, 30));
					// 去掉返回内容外层的 callback( ... ); 包装
					JSONObject json = new JSONObject(url.replace("callback(",
							"").replace(");", ""));
					final String id = json.optString("unionid");

					response.put("unionid", id);
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							returnQqInfo(response, listener);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Flattens the JSON to a string map with optString. A null JSON still delivers an empty map as
	 * success.
	 */
	protected void returnQqInfo(JSONObject json, LoginListener listener) {
		Map<String, String> qqInfo = new HashMap<String, String>();
		if (json != null) {
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();

				qqInfo.put(key, json.optString(key));
			}
		}

		listener.onLoadQQSuccess(qqInfo);
	}

	/**
	 * Public so hosts can close the dialog themselves; it does nothing when no dialog exists or it
	 * is already hidden.
	 */
	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
