/*
 * Keeps one Context in a static field; MakaApplication.onCreate stores the application there, and
 * getContext returns null until then.
 */
package com.garlanex.app.util.system;

import android.content.Context;

/**
 * App上下文类
 * <p>
 */
public class AppContext {

	private static Context context = null;

	protected static void setContext(Context context) {
		AppContext.context = context;
	}

	public static Context getContext() {
		return context;
	}
}
