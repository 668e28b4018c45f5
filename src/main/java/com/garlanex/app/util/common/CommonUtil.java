package com.garlanex.app.util.common;

import android.text.TextUtils;

public class CommonUtil {

	/**
	 * The decode sample size for an image that is zoom times larger than needed; never below 1.
	 */
	public static int calculateInSampleSize(float zoom) {
		return zoom <= 1 ? 1 : (int) zoom;
	}

	public static boolean isValidUrl(String url) {
		return !TextUtils.isEmpty(url) && !"null".equals(url);
	}
}
