/*
 * Groups static device helpers behind several alias names that all forward to one implementation:
 * unit conversion, screen size, soft keyboard, package versions, process name, clipboard, market
 * page, network state, cache folders, random numbers and logging. Helpers that take no Context use
 * AppContext. Failures are either caught and logged, or turned into null, 0, "" or false.
 */
package com.garlanex.app.util.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

/**
 * Device helpers: sizes, the soft keyboard, versions, clipboard, market, network and cache
 * folders. Methods without a Context read AppContext, so they need MakaApplication.onCreate to
 * have run.
 */
public class KeyboardUtil {

	private static final String TAG = "KeyboardUtil";
	private static final Random RANDOM = new Random();

	public static int dpToPx(float dp) {
		float density = AppContext.getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 10dp at density
		// 2.75 is 27.5 + 0.5, which gives 28 px rather than 27.
		return (int) (dp * density + 0.5f);
	}

	public static int dipToPx(float dip) {
		return dpToPx(dip);
	}

	/**
	 * Width and height of the screen in pixels.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metrics);
		// Index 0 is the width and index 1 the height, as reported for the default display.
		return new int[]{metrics.widthPixels, metrics.heightPixels};
	}

	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token is what matters, so any view of the window will do; flags 0 adds no
		// extra conditions.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideSoftInput(View view) {
		hideKeyboard(view);
	}

	/**
	 * Hides the keyboard of whatever view of the activity has the focus.
	 */
	public static void closeKeyboard(Activity activity) {
		// peekDecorView returns null instead of creating the decor view, so nothing is built just
		// to hide a keyboard.
		View view = activity.getWindow().peekDecorView();
		if (view != null) {
			hideKeyboard(view);
		}
	}

	public static void showKeyboard(View view) {
		showKeyboard(view, null);
	}

	/**
	 * The view gets the focus and the keyboard; resultReceiver, which may be null, hears the
	 * outcome.
	 */
	public static void showKeyboard(View view, ResultReceiver resultReceiver) {
		// Focus is requested first because showSoftInput acts on the view that holds input focus.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT, resultReceiver);
	}

	public static void showKeyboard(final View view, long delayMillis, final ResultReceiver resultReceiver) {
		// Posting to the main looper lets this be called from any thread, and gives the view time
		// to be laid out before focus is requested.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyboard(view, resultReceiver);
			}
		}, delayMillis);
	}

	public static void showSoftInput(View view, ResultReceiver resultReceiver) {
		showKeyboard(view, resultReceiver);
	}

	/**
	 * Lets the view take the focus on touch, which takes it, and the keyboard, away from an edit
	 * field.
	 */
	public static void initView(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
	}

	public static void disableOverScroll(View view) {
		view.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	public static Drawable getDrawable(int resId, Context context) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// The bounds are set to the intrinsic size so the drawable can be used where drawing
		// relies on its bounds, such as compound drawables.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo(AppContext.getContext());
		// A missing package info gives 0 here and "" for the version name.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static String getVersion(Context context) {
		return getVersionName(context);
	}

	public static String getAppVersion(Context context) {
		return getVersionName(context);
	}

	public static String getBrowserInfo() {
		return System.getProperty("http.agent");
	}

	/**
	 * The name of the process with the given pid, read from /proc; null if it cannot be read.
	 */
	public static String getProcessName(int pid) {
		FileInputStream in = null;
		try {
			in = new FileInputStream("/proc/" + pid + "/cmdline");
			byte[] buffer = new byte[256];
			int length = in.read(buffer);
			int end = 0;
			// Reading stops at the first NUL or at the end of the data that was read. An empty
			// file gives a length of -1 and so returns null, and names longer than 256 bytes are
			// cut off.
			while (end < length && buffer[end] != 0) {
				end++;
			}
			return end > 0 ? new String(buffer, 0, end) : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// NameNotFoundException means no package of that name is installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void copyToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has no label and replaces the current primary clip.
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static void copyText(String text) {
		copyToClipboard(text);
	}

	/**
	 * Opens this app's page in the app market, where the user can rate it.
	 */
	public static void openAppMarket(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void openMarket(Activity activity) {
		openAppMarket(activity);
	}

	public static void rateApp(Activity activity) {
		openAppMarket(activity);
	}

	public static void openScorePage(Activity activity) {
		openAppMarket(activity);
	}

	private static NetworkInfo getActiveNetwork() {
		ConnectivityManager manager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which both callers check
		// for.
		return manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	/**
	 * True when connected through something other than Wi-Fi, e.g. mobile data.
	 */
	public static boolean isNotWifi() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isSdCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdCardAvailable() {
		return isSdCardExist();
	}

	/**
	 * The app's cache folder, on external storage when there is one.
	 */
	public static String getCacheDirPath() {
		Context context = AppContext.getContext();
		// getExternalCacheDir can return null even when storage reports it is mounted, so the
		// internal cache serves as the fallback.
		File dir = isSdCardExist() ? context.getExternalCacheDir() : null;
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath();
	}

	public static String getImageCacheDir() {
		File dir = new File(getCacheDirPath(), "image");
		if (!dir.exists()) {
			// mkdirs also creates any missing parent folders.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static int randomInt(int bound) {
		// bound must be positive, and the result lies in the range 0 to bound - 1.
		return RANDOM.nextInt(bound);
	}

	public static void log(String msg) {
		// Every logging alias ends up here, at debug level under this class's tag.
		Log.d(TAG, msg);
	}

	public static void print(String msg) {
		log(msg);
	}

	public static void debug(String msg) {
		log(msg);
	}

	public static void debugLog(String msg) {
		log(msg);
	}
}
