package com.garlanex.app.util;

import com.garlanex.app.util.system.AppContext;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Share and third-party pay setup, run once at start.
 */
public class ShareConfig {

	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	/** Set in builds that leave WeChat payment out: the pay screens then hide its row. */
	public static boolean enabled = false;

	/**
	 * Registers the app with WeChat, so shares and payments from any screen reach it.
	 */
	public static void configure() {
		IWXAPI api = WXAPIFactory.createWXAPI(AppContext.getContext(), WECHAT_APP_ID, true);
		api.registerApp(WECHAT_APP_ID);
	}
}
