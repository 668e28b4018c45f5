/*
 * Declares the third-party login and sharing operations a screen calls, and the two callback types
 * that report their outcomes. ShareLoginHelper is the implementation shown, and hosts forward
 * onActivityResult through it.
 */
package com.garlanex.app.util.share;

import android.content.Intent;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface ShareLoginView {

	public UMShareAPI getShareApi() ;

	/**
	 * 微信登录
	 */
	public void loginWeixin(LoginListener listener);
	/**
	 * qq登录
	 */
	public void loginQq(LoginListener listener);
	/**
	 * 新浪微博登录
	 */
	public void loginSina(LoginListener listener);

	public void shareWebPage(final SHARE_MEDIA shareMedia,String webpageUrl,String text,String title,Object thumbImg);
	/**
	 * 分享图片
	 */
	public void shareImage(SHARE_MEDIA shareMedia,String title,String localImg);
	/**
	 * 设置分享完成后的回调
	 */
	public void setShareListener(ShareResultListener listener);
	public void onDestroy() ;
	public void onPause();
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void dismissLoading();

	public static interface ShareResultListener {
		/**
		 * 分享成功
		 */
		public void onShareSuccess();
		/**
		 * 分享失败
		 */
		public void onShareFail();
	}
	/**
	 * Each platform has its own success method, which receives the profile as a flat string map;
	 * onLoadFail and onCancel carry no detail.
	 */
	public static interface LoginListener {
		public void onLoadWeixinSuccess( Map<String, String> info);
		public void onLoadQQSuccess(Map<String, String> info);
		public void onLoadSinaSuccess(Map<String, String> info);
		public void onLoadFail();
		/**
		 * 用户取消了登录
		 */
		public void onCancel();
	}

}
