/*
 * Drives a signed-in member-center web page's JavaScript bridge directly, calling the object the
 * page registers as androidApi and checking what each call changes in the app. Bridge calls take
 * effect only after the main looper runs, so each batch of calls is followed by an idle before its
 * checks. It covers the toolbar, same-window and new-window opening, dialing, the market link,
 * sharing, payment and closing the page, and checks that the session's uid and token go only to
 * the app's own server.
 */
package com.garlanex.app.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.common.webview.WebViewJSInterface;
import com.garlanex.app.store.ui.activity.CommonWebViewActivity;
import com.garlanex.app.store.ui.fragment.CommonShareFragment;
import com.garlanex.app.util.system.KeyboardUtil;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class JsBridgeTest {

	@Test
	public void thePagesBridgeCallsReachTheApp() {
		String uid = TestUsers.signIn();
		String base = ServedApplication.server().baseUrl();
		Activity from = Ui.open(Activity.class, null);
		Ui.clearStarted();
		CommonWebViewActivity.start(from, base + "appfs/member/center", "会员中心");
		CommonWebViewActivity page = Ui.open(CommonWebViewActivity.class, Ui.nextStarted());
		// The page's view is a third-party WebView; its getView() gives the platform WebView that
		// Robolectric can shadow to read loaded URLs, headers and registered interfaces.
		ShadowWebView web = shadowOf((android.webkit.WebView) ((WebView) page.findViewById(R.id.webview)).getView());
		// A page on the app's server is loaded with the signed-in uid and a token appended as
		// query parameters.
		assertTrue(web.getLastLoadedUrl().startsWith(base + "appfs/member/center?uid=" + uid + "&token="));
		WebViewJSInterface bridge = (WebViewJSInterface) web.getJavascriptInterface("androidApi");

		assertEquals(KeyboardUtil.getVersionName(page), bridge.appVersion());
		bridge.toolbar("1", "开通会员", "#ff3366", "#ffffff", "0");
		// With target _self the new URL replaces the page in the same web view instead of starting
		// another screen.
		bridge.openUrl(base + "appfs/member/buy", "_self", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("开通会员", ((TextView) page.findViewById(R.id.tv_common_title)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.fl_common_share).getVisibility());
		assertTrue(web.getLastLoadedUrl().startsWith(base + "appfs/member/buy?uid=" + uid + "&token="));
		// another site a page links to gets neither the uid nor the token
		bridge.openUrl("https://elsewhere.example/page", "_self", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://elsewhere.example/page", web.getLastLoadedUrl());
		assertFalse(web.getLastAdditionalHttpHeaders().containsKey("token"));

		// invoke names a bridge method and passes its arguments as JSON; a _blank target starts a
		// new web screen carrying the url extra.
		bridge.invoke("openUrl", "{\"url\":\"" + base + "appfs/task/center\",\"target\":\"_blank\",\"title\":\"任务\"}");
		bridge.open("tel:10086");
		bridge.toAppMarket();
		shadowOf(Looper.getMainLooper()).idle();
		// the newest started activity comes first
		assertEquals("market://details?id=com.garlanex.app", Ui.nextStarted().getDataString());
		assertEquals(Intent.ACTION_DIAL, Ui.nextStarted().getAction());
		assertEquals(base + "appfs/task/center", Ui.nextStarted().getStringExtra("url"));

		// a page's CSS colours and a single platform the app has no share for
		bridge.toolbar("1", "会员", "rgb(255,51,102)", "#fff", "0");
		// A single platform opens no share sheet, so the only result checked is the title set by
		// the toolbar call that used rgb() and three-digit colours.
		bridge.shareUrl(base + "k/t101", base + "img/tpl/t101/thumb.png", "Spring", "An invitation", "wechat");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("会员", ((TextView) page.findViewById(R.id.tv_common_title)).getText().toString());
		bridge.shareUrl(base + "k/t101", base + "img/tpl/t101/thumb.png", "Spring", "An invitation", "wechat,qq");
		shadowOf(Looper.getMainLooper()).idle();
		// With two platforms the share sheet appears as a fragment tagged with its class's simple
		// name.
		assertNotNull(page.getSupportFragmentManager().findFragmentByTag(CommonShareFragment.class.getSimpleName()));
		bridge.shareUrl(base + "k/t101", base + "img/tpl/t101/thumb.png", "Spring", "An invitation", "wechat,qq");
		shadowOf(Looper.getMainLooper()).idle();

		bridge.pay("balance", "order-1", "9.9", "");
		Ui.waitFor(() -> ".ui.own.RechargeActivity".equals(Screens.nextStarted()));

		// close finishes the web screen.
		bridge.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
	}
}
