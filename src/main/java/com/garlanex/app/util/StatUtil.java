/*
 * Sends click events to MobclickAgent with the application context, with or without string
 * parameters.
 */
package com.garlanex.app.util;

import com.garlanex.app.util.system.AppContext;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Reports user actions to the analytics service.
 */
public class StatUtil {

	public static void recordClick(String key) {
		MobclickAgent.onEvent(AppContext.getContext(), key);
	}

	/**
	 * AnalyticsUtil forwards its parameterised reports here.
	 */
	public static void recordClickWithParams(String key, Map<String, String> params) {
		MobclickAgent.onEvent(AppContext.getContext(), key, params);
	}
}
