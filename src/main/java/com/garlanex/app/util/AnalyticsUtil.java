package com.garlanex.app.util;

import java.util.Map;

/**
 * The same reports as StatUtil.
 */
public class AnalyticsUtil {

	public static void recordClickWithParams(String key, Map<String, String> params) {
		StatUtil.recordClickWithParams(key, params);
	}
}
