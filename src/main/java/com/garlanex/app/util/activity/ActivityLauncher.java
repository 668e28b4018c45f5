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
	 * The strings are key, value, key, value...: each value goes in under the key before it.
	 */
	public static void start(Activity activity, Class<? extends Activity> cls, String... keyValues) {
		Intent intent = new Intent(activity, cls);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			intent.putExtra(keyValues[i], keyValues[i + 1]);
		}
		activity.startActivity(intent);
	}
}
