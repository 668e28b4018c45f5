package com.garlanex.app.util.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens with string extras.
 */
public class ActivityLauncher {

	public static void launch(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}

	public static void launch(Activity activity, Class<? extends Activity> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	public static void launch(Activity activity, Class<? extends Activity> cls, String key, String value) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra(key, value);
		activity.startActivity(intent);
	}

	/**
	 * Starts the screen for a result, which comes back to onActivityResult with requestCode.
	 */
	public static void launch(Activity activity, Class<? extends Activity> cls, String key, String value,
			int requestCode) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra(key, value);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void openWithExtra(Activity activity, Class<? extends Activity> cls, String key, String value) {
		launch(activity, cls, key, value);
	}

	/**
	 * Each value goes in under its index as key: the first under "0", the second under "1", and
	 * so on.
	 */
	public static void start(Activity activity, Class<? extends Activity> cls, String... values) {
		Intent intent = new Intent(activity, cls);
		for (int i = 0; i < values.length; i++) {
			intent.putExtra(String.valueOf(i), values[i]);
		}
		activity.startActivity(intent);
	}
}
