/*
 * Checks the home screen's personal tab through its rows: what it shows logged out and after a
 * login, its notice red dot, and which screen each row starts. One test logs in through the login
 * screen against the test server and relies on the tab refreshing on resume. The other starts
 * signed in, logs out while the tab is shown, and checks that the tab resets, that rows needing an
 * account send to login and that the other rows still open.
 */
package com.garlanex.app.homepage;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.view.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class MeTabTest {

	/**
	 * Switches to the tab by clicking the bottom bar's child at ITEM_CENTER and idling the looper
	 * so the fragment is shown, then returns that fragment's view.
	 */
	private static View meTab(HomeActivity home) {
		((ViewGroup) home.findViewById(R.id.bottom_bar)).getChildAt(HomeActivity.ITEM_CENTER).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home.mFragments[HomeActivity.ITEM_CENTER].getView();
	}

	/**
	 * Taps a row and reports what it started as the short class name plus, when present, the url
	 * extra without the base URL, e.g. ".store.ui.activity.CommonWebViewActivity
	 * appfs/member/center"; a row that starts nothing fails on the null intent.
	 */
	private static String click(View me, int row) {
		Ui.clearStarted();
		Screens.tap(me.findViewById(row));
		Intent next = Ui.nextStarted();
		String url = next.getStringExtra("url");
		return next.getComponent().getShortClassName() + (url == null ? "" : " " + url.replace(ApiUrls.baseUrl, ""));
	}

	@Test
	public void showsTheNameTheServerGaveAtLoginTheRedDotAndOpensTheRows() {
		Screens.loggedOut();
		// The time suffix gives each run a fresh account name on the shared server.
		String name = "me" + System.nanoTime();
		ServedApplication.server().addUser(name + "@mail.example", "secret1");
		// Built through a controller rather than opened, so the test can later pause and resume
		// it.
		ActivityController<HomeActivity> home = Ui.build(HomeActivity.class, new Intent());
		View me = meTab(home.get());
		TextView shown = me.findViewById(R.id.name);
		assertEquals(home.get().getString(R.string.text_please_click_to_login), shown.getText().toString());
		assertEquals(".ui.login.LoginActivity", click(me, R.id.avatar));

		LoginActivity login = Ui.open(LoginActivity.class, new Intent());
		login.findViewById(R.id.tv_login_other).performClick();
		((EditText) login.findViewById(R.id.email)).setText(name + "@mail.example");
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		login.findViewById(R.id.tv_login).performClick();
		Ui.waitFor(UserSession::isLoggedIn);
		// The tab shows the new name only after a pause and resume, by which time the login has
		// finished.
		home.pause().resume();
		assertEquals(name, shown.getText().toString());
		Ui.waitFor(() -> me.findViewById(R.id.notice_red_dot).getVisibility() == View.VISIBLE);

		assertEquals(".ui.homepage.NotifyActivity", click(me, R.id.maka_notice));
		// Opening the notices screen hides the red dot.
		assertEquals(View.GONE, me.findViewById(R.id.notice_red_dot).getVisibility());
		assertEquals(".store.ui.activity.CommonWebViewActivity appfs/member/center", click(me, R.id.vip_layout));
		assertEquals(".store.ui.activity.CommonWebViewActivity appfs/task/center", click(me, R.id.welfare_layout));
		assertEquals(".store.ui.activity.CommonWebViewActivity appfs/convert/vip", click(me, R.id.vip_card_layout));
		assertEquals(".store.ui.activity.MyTemplatesActivity", click(me, R.id.mine_template_layout));
		assertEquals(".ui.own.HistoryListActivity", click(me, R.id.mine_wallet_layout));
		assertEquals(".ui.own.SettingAllActivity", click(me, R.id.setting_layout));
		assertEquals(".ui.own.SettingFeedbackActivity", click(me, R.id.advice_layout));
		assertEquals(".ui.own.SettingDetailActivity", click(me, R.id.setting));
	}

	@Test
	public void loggedOutRowsAskForLoginAndLogoutResetsTheTab() {
		String uid = TestUsers.signIn();
		HomeActivity home = Ui.open(HomeActivity.class, new Intent());
		View me = meTab(home);
		Screens.answered("GET api/v1/users/" + uid + "/messages", 0); // the tab's notice status, answered before the logout
		Screens.loggedOut();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(home.getString(R.string.text_please_click_to_login), ((TextView) me.findViewById(R.id.name)).getText().toString());
		assertEquals(View.GONE, me.findViewById(R.id.notice_red_dot).getVisibility());
		// Each of these rows requires a login, so while logged out each starts the login screen.
		for (int row : new int[]{R.id.maka_notice, R.id.vip_layout, R.id.mine_wallet_layout, R.id.mine_template_layout}) {
			assertEquals(".ui.login.LoginActivity", click(me, row));
		}
		assertEquals(".ui.own.SettingFeedbackActivity", click(me, R.id.advice_layout));
		Screens.tap(me.findViewById(R.id.encourage_layout));
		assertEquals("market://details?id=com.garlanex.app", Ui.nextStarted().getDataString());
		Screens.tap(me.findViewById(R.id.share_layout));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
		// The test row stays hidden here.
		assertEquals(View.GONE, me.findViewById(R.id.test_layout).getVisibility());
	}
}
