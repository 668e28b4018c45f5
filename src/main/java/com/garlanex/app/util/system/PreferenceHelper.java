/*
 * Static helpers that read and write single SharedPreferences values. Every method chooses its
 * file the same way: a null or empty xmlName means the app's default preferences, and any other
 * name opens a private file of that name. The overloads without xmlName pass null, so they use the
 * default file. Writes go through an editor and commit, ignoring commit's success flag. The int,
 * long, float and boolean getters catch any exception and return the default, while getString lets
 * exceptions reach the caller.
 */
package com.garlanex.app.util.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 偏好设置辅助类
 * <p>
 */
public class PreferenceHelper {

	/**
	 * 清除设置信息
	 *
	 * @param xmlName
	 * @param context
	 * @param key
	 */
	public static void removePreference(String xmlName, Context context, String key) {
		// Removing a key that is absent still commits and leaves the file unchanged.
		SharedPreferences.Editor edit = null;

		if (xmlName == null || "".equals(xmlName)) {
			edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		} else {
			edit = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE).edit();
		}

		edit.remove(key);
		// commit writes on the calling thread, so each of these helpers blocks until the value is
		// stored.
		edit.commit();
	}

	/**
	 * 清除设置信息
	 *
	 * @param context
	 * @param key
	 */
	public static void removePreference(Context context, String key) {
		// A null xmlName routes to the default preferences file.
		removePreference(null, context, key);
	}

	/**
	 * 设置布尔值
	 *
	 * @param xmlName
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putBoolean(String xmlName, Context context, String key, boolean value) {
		SharedPreferences.Editor edit = null;

		if (xmlName == null || "".equals(xmlName)) {
			edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		} else {
			edit = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE).edit();
		}

		edit.putBoolean(key, value);
		edit.commit();
	}

	/**
	 * 设置整型值
	 *
	 * @param xmlName
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putInt(String xmlName, Context context, String key, int value) {
		SharedPreferences.Editor edit = null;

		if (xmlName == null || "".equals(xmlName)) {
			edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		} else {
			edit = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE).edit();
		}

		edit.putInt(key, value);
		edit.commit();
	}

	public static void putString(String xmlName, Context context, String key, String value) {
		// A null value removes the key, then execution falls through to putString with null, which
		// SharedPreferences also treats as a removal, so the key ends up absent.
		if (value == null) {
			removePreference(xmlName, context, key);
		}

		SharedPreferences.Editor edit = null;

		if (xmlName == null || "".equals(xmlName)) {
			edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		} else {
			edit = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE).edit();
		}

		edit.putString(key, value);
		edit.commit();
	}

	public static void putFloat(String xmlName, Context context, String key, float value) {
		SharedPreferences.Editor edit = null;

		if (xmlName == null || "".equals(xmlName)) {
			edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		} else {
			edit = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE).edit();
		}

		edit.putFloat(key, value);
		edit.commit();
	}

	public static void putLong(String xmlName, Context context, String key, long value) {
		SharedPreferences.Editor edit = null;

		if (xmlName == null || "".equals(xmlName)) {
			edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		} else {
			edit = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE).edit();
		}

		edit.putLong(key, value);
		edit.commit();
	}

	/**
	 * These overloads write to the default preferences file.
	 */
	public static void putBoolean(Context context, String key, boolean value) {
		putBoolean(null, context, key, value);
	}

	public static void putInt(Context context, String key, int value) {
		putInt(null, context, key, value);
	}

	public static void putLong(Context context, String key, long value) {
		putLong(null, context, key, value);
	}

	public static void putFloat(Context context, String key, float value) {
		putFloat(null, context, key, value);
	}

	public static void putString(Context context, String key, String value) {
		putString(null, context, key, value);
	}

	/**
	 * 返回指定key值的字符串数据
	 *
	 * @param xmlName
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getString(String xmlName, Context context, String key, String defaultValue) {
		SharedPreferences pref = null;

		if (xmlName == null || "".equals(xmlName)) {
			pref = PreferenceManager.getDefaultSharedPreferences(context);
		} else {
			pref = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
		}

		// Unlike the other getters there is no try here: if the key holds a non-String value,
		// getString throws ClassCastException to the caller.
		return pref.getString(key, defaultValue);
	}

	/**
	 * 返回指定key值的数据
	 *
	 * @param xmlName       指定的文件
	 * @param context
	 * @param key
	 * @param defaultValue  默认值
	 * @return
	 */
	public static int getInt(String xmlName, Context context, String key, int defaultValue) {
		// value starts as the default, so the catch path returns it unchanged; for example,
		// reading an int from a key stored as a String throws ClassCastException and yields
		// defaultValue.
		int value = defaultValue;

		try {
			SharedPreferences pref = null;

			if (xmlName == null || "".equals(xmlName)) {
				pref = PreferenceManager.getDefaultSharedPreferences(context);
			} else {
				pref = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
			}

			// Passing value, still equal to defaultValue, makes a missing key return the default.
			value = pref.getInt(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 返回指定key值的数据
	 *
	 * @param xmlName       指定的文件
	 * @param context
	 * @param key
	 * @param defaultValue  默认值
	 * @return
	 */
	public static long getLong(String xmlName, Context context, String key, long defaultValue) {
		// Same pattern as getInt: the default is returned for a missing key or after any
		// exception.
		long value = defaultValue;

		try {
			SharedPreferences pref = null;

			if (xmlName == null || "".equals(xmlName)) {
				pref = PreferenceManager.getDefaultSharedPreferences(context);
			} else {
				pref = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
			}

			value = pref.getLong(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 返回指定key值的数据
	 *
	 * @param xmlName       指定的文件
	 * @param context
	 * @param key
	 * @param defaultValue  默认值
	 * @return
	 */
	public static float getFloat(String xmlName, Context context, String key, float defaultValue) {
		// Same pattern as getInt, with the default returned on a missing key or any exception.
		float value = defaultValue;

		try {
			SharedPreferences pref = null;

			if (xmlName == null || "".equals(xmlName)) {
				pref = PreferenceManager.getDefaultSharedPreferences(context);
			} else {
				pref = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
			}

			value = pref.getFloat(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 返回指定key值的数据
	 *
	 * @param xmlName       指定的文件
	 * @param context
	 * @param key
	 * @param defaultValue  默认值
	 * @return
	 */
	public static boolean getBoolean(String xmlName, Context context, String key, boolean defaultValue) {
		// Same pattern as getInt, with the default returned on a missing key or any exception.
		boolean value = defaultValue;

		try {
			SharedPreferences pref = null;

			if (xmlName == null || "".equals(xmlName)) {
				pref = PreferenceManager.getDefaultSharedPreferences(context);
			} else {
				pref = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
			}

			value = pref.getBoolean(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * These overloads read from the default preferences file.
	 */
	public static String getString(Context context, String key, String defaultValue) {
		return getString(null, context, key, defaultValue);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getInt(null, context, key, defaultValue);
	}

	public static float getFloat(Context context, String key, float defaultValue) {
		return getFloat(null, context, key, defaultValue);
	}

	public static long getLong(Context context, String key, long defaultValue) {
		return getLong(null, context, key, defaultValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getBoolean(null, context, key, defaultValue);
	}
}
