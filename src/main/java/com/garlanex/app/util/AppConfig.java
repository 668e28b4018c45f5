package com.garlanex.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.garlanex.app.util.system.AppContext;

import java.io.File;

/**
 * App-wide settings fixed at start: the thread that ran init (the main thread) and the folders
 * for cached and kept files. init must run after AppContext is set.
 */
public class AppConfig {

	private static final AppConfig INSTANCE = new AppConfig();

	private Thread initThread;
	private File cacheFolder;
	private File filesFolder;

	private AppConfig() {
	}

	public static AppConfig getInstance() {
		return INSTANCE;
	}

	public void init() {
		Context context = AppContext.getContext();
		initThread = Thread.currentThread();
		cacheFolder = context.getExternalCacheDir();
		if (cacheFolder == null) {
			cacheFolder = context.getCacheDir();
		}
		filesFolder = context.getExternalFilesDir(null);
		if (filesFolder == null) {
			filesFolder = context.getFilesDir();
		}
	}

	public Thread getInitThread() {
		return initThread;
	}

	public String getCacheFolder() {
		return cacheFolder.getAbsolutePath();
	}

	/**
	 * Path of the named folder under the cache folder, created if missing. Its content may be
	 * cleared by the system.
	 */
	public String getCacheFile(String name) {
		File file = new File(cacheFolder, name);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Path of the named folder under the app's files folder, created if missing; its content is
	 * kept.
	 */
	public String getExistingFile(String name) {
		File file = new File(filesFolder, name);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
