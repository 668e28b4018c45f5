package com.garlanex.app.own;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.debug.DebugActivity;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.own.SettingAllActivity;
import com.garlanex.app.util.network.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static com.garlanex.app.own.Own.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class LogOutAndServerTest {

	/** Debug screen > "切换服务器": the server panel. */
	private static Dialog panel() {
		DebugActivity debug = Own.open(DebugActivity.class, new Intent());
		ArrayList<View> found = new ArrayList<>();
		debug.getWindow().getDecorView().findViewsWithText(found, "切换服务器", View.FIND_VIEWS_WITH_TEXT);
		// The first view with that text; the call fails here if the debug screen shows none.
		assertTrue(found.get(0).performClick());
		return Own.dialog();
	}

	/** What the next start makes of the saved setting (MakaApplication.onCreate's steps); returns baseUrl. */
	private static String restart() {
		// Both values are cleared first so the URLs come only from the saved setting and not from
		// what an earlier step left.
		ApiUrls.baseUrl = null;
		ApiUrls.useReleaseHost = false;
		ApiUrls.loadSystemConfig(RuntimeEnvironment.getApplication());
		ApiUrls.initUrls();
		return ApiUrls.baseUrl;
	}

	@Test
	public void loggingOutReturnsTheMeTabToItsLoggedOutStateAndHidesTheAccountRows() {
		Own.loggedIn(Own.newMobile());
		ActivityController<HomeActivity> home = Ui.build(HomeActivity.class, new Intent());
		((ViewGroup) home.get().findViewById(R.id.bottom_bar)).getChildAt(HomeActivity.ITEM_CENTER).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Kept so that the same view can be read again after logout.
		TextView name = home.get().mFragments[HomeActivity.ITEM_CENTER].getView().findViewById(R.id.name);
		assertEquals(UserSession.getInstance().getUserDetail().getNickname(), name.getText().toString());

		SettingAllActivity settings = Own.open(SettingAllActivity.class, new Intent());
		Ui.click(settings, R.id.logout);
		assertTrue(Own.dialog().findViewById(R.id.rightButton).performClick());
		Ui.waitFor(() -> UserSession.getInstance() == null);
		// Logging out starts the home screen; taking that intent here also checks that it was
		// started.
		Ui.nextStarted(HomeActivity.class);
		home.pause().resume();
		assertEquals(settings.getString(R.string.text_please_click_to_login), name.getText().toString());
		assertEquals(View.GONE, Own.open(SettingAllActivity.class, new Intent()).findViewById(R.id.login_layout).getVisibility());
	}

	@Test
	public void aTypedServerIsSavedAndLogsOutAndTheTestChoiceKeepsAWorkingHost() {
		try {
			Own.signIn();
			Dialog servers = panel();
			((EditText) servers.findViewById(R.id.inputId)).setText(SERVER.baseUrl().replaceAll("http://|/", ""));
			assertTrue(servers.findViewById(R.id.ok).performClick());
			Ui.waitFor(() -> !UserSession.isLoggedIn());
			assertTrue(Ui.nextStarted(HomeActivity.class).getBooleanExtra(HomeActivity.KEY_CLOSE, false));
			assertEquals(SERVER.baseUrl(), restart());

			assertTrue(panel().findViewById(R.id.textId).performClick());
			assertEquals("切换测试服务器成功", Ui.toast());
			assertEquals(ApiUrls.DEFAULT_HOST, restart());
			assertEquals(ApiUrls.DEFAULT_HOST + "app/user/", ApiUrls.userUrl);
			assertTrue(ApiUrls.sessionsUrl.startsWith("https://")); // logins to the default host are encrypted
			assertTrue(panel().findViewById(R.id.formalId).performClick());
			assertEquals("当前是正式环境！", Ui.toast());
		} finally {
			ApiUrls.saveServerAddress(RuntimeEnvironment.getApplication(), SERVER.baseUrl());
			restart();
		}
	}
}
