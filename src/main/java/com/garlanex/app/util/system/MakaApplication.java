/*
 * Application subclass that sets up the process at startup. attachBaseContext installs MultiDex,
 * then onCreate configures logging, the shared AppContext, API hosts, push, feedback, exception
 * handling, images, updates, the X5 web core, poster storage, Stetho and crash reporting in a
 * fixed order. It also registers activity lifecycle callbacks that log each transition and release
 * image loading for an activity once it stops. ExceptionManager is created in onCreate, and the
 * listener methods forward to it, doing nothing if called before that.
 */
package com.garlanex.app.util.system;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.facebook.stetho.Stetho;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.model.push.HandlePushUtil;
import com.garlanex.app.postereditor.core.PosterStorage;
import com.garlanex.app.util.AppConfig;
import com.garlanex.app.util.ShareConfig;
import com.garlanex.app.util.crash.CrashReporter;
import com.garlanex.app.util.image.ImageLoaderConfig;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.update.UpdateHelper;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class MakaApplication extends Application {

	private static final String TAG = "MakaApplication";

	private final ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {

		@Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            Log.i(TAG, "onActivityCreated:" + activity);
        }

		@Override
        public void onActivityStarted(Activity activity) {
            Log.i(TAG, "onActivityStarted:" + activity);
        }

		@Override
        public void onActivityResumed(Activity activity) {
            Log.i(TAG, "onActivityResumed:" + activity);
        }

		@Override
        public void onActivityPaused(Activity activity) {
            Log.i(TAG, "onActivityPaused:" + activity);
        }

		@Override
        public void onActivityStopped(Activity activity) {
            // Releases image loading tied to this activity once it is stopped; every other
            // callback here only logs.
            ImageLoaders.release(activity);
            Log.i(TAG, "onActivityStopped:" + activity);
        }

		@Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            Log.i(TAG, "onActivitySaveInstanceState:" + activity);
        }

		@Override
        public void onActivityDestroyed(Activity activity) {
            Log.i(TAG, "onActivityDestroyed:" + activity);
        }
	};
	/**
	 * Stays null until onCreate runs, which is why the listener methods below check it.
	 */
	private ExceptionManager exceptionManager = null;
	/**
	 * Handles taps on push notifications with a custom action: after the default handling, the
	 * message's custom payload goes to HandlePushUtil with 0 as its third argument.
	 */
	private UmengNotificationClickHandler pushClickHandler = new UmengNotificationClickHandler() {
		@Override
		public void dealWithCustomAction(Context context, UMessage message) {
			super.dealWithCustomAction(context, message);
			HandlePushUtil.Handle(message.custom, context, 0);
		}
	};

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so classes in secondary dex files can be loaded during startup.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Logging is set up first, with its directory set to the log folder inside the app's files
		// directory.
		Logger.init(getFilesDir().getAbsolutePath() + "/log", false);

		// Must come before anything that reads AppContext, such as ScreenUtils.
		AppContext.setContext(this);
		// The host flag is set and any saved host is loaded before initUrls runs.
		ApiUrls.useReleaseHost = false;
		// A server address saved in the "system_APP" preferences (key IPAddress) replaces the
		// default host.
		ApiUrls.loadSystemConfig(this);
		ApiUrls.initUrls();

		// 初始化友盟推送服务
		PushAgent agent = PushAgent.getInstance(this);
		agent.setNotificationClickHandler(pushClickHandler);

		FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY");

		// From here on, addExceptionListener and removeExceptionListener reach this manager.
		exceptionManager = ExceptionManager.getInstance();
		exceptionManager.init(getApplicationContext());

		AppConfig.getInstance().init();
		ShareConfig.configure();

		ImageLoaderConfig.init(this);

		UpdateHelper.getInstance().checkUpdateConfig();

		registerActivityLifecycleCallbacks(lifecycleCallbacks);

		MobclickAgent.openActivityDurationTrack(false);

		// 腾讯X5（QbSdk）预加载
		QbSdk.initX5Environment(this, null);

		// 初始化海报存储
		PosterStorage.init(this);

		Stetho.initializeWithDefaults(this);

		CrashReporter.init();
		// The user id is attached only when a session already exists at startup; a user who logs
		// in later is not tagged here.
		if (UserSession.isLoggedIn()) {
			CrashReporter.setUserId(UserSession.getCurrentUid());
		}

		ApiUrls.loadResConfigs();
	}

	/**
	 * Forwards to ExceptionManager; a listener added before onCreate is dropped without notice.
	 */
	public void addExceptionListener(ExceptionListener listener) {
		if (exceptionManager != null) {
			exceptionManager.addListener(listener);
		}
	}

	/**
	 * Also does nothing before onCreate.
	 */
	public void removeExceptionListener(ExceptionListener listener) {
		if (exceptionManager != null) {
			exceptionManager.removeListener(listener);
		}
	}
}
