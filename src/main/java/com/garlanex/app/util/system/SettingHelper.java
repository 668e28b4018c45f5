/*
 * Thin wrappers that store settings through PrefsUtil in the file named SETTING, plus a flag kept
 * as a string under the key "1".
 */
package com.garlanex.app.util.system;

import com.garlanex.app.util.data.PrefsUtil;

/**
 * @className SettingHelper.java
 */
public class SettingHelper {

	public static final String PREF_NAME = "SETTING";
	public static final String KEY_FLAG = "1";

	public static boolean isFlagEmpty() {
		// The flag counts as empty when its stored string has length zero, which is what clearFlag
		// writes; setFlag stores "1" instead.
		String userId = SettingHelper.getString(SettingHelper.KEY_FLAG);
		return userId.length() == 0;
	}

	public static void clearFlag() {
		putString(KEY_FLAG, "");
	}

	public static void setFlag() {
		putString(KEY_FLAG, "1");
	}

	/**
	 * 保存布尔值设置
	 *
	 * @param key
	 * @param b
	 */
	public static void putBoolean(String key, boolean b) {
		PrefsUtil.putBoolean(key, b, PREF_NAME);
	}

	/**
	 * 返回布尔值设置
	 *
	 * @param key2
	 * @return
	 */
	public static boolean getBoolean(String key2) {
		return PrefsUtil.getBoolean(key2, PREF_NAME);
	}

	public static void putString(String key2, String secId) {
		PrefsUtil.putString(key2, secId, PREF_NAME);
	}

	public static String getString(String key2) {
		return PrefsUtil.getString(key2, PREF_NAME);
	}
}
