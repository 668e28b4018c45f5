/*
 * Checks the start flow through the real application: the API base URL points at the server
 * ServedApplication runs, the first start past the splash opens GuidePageActivity, and a second
 * start opens HomeActivity. It also checks that the server received a GET for api/v1/res_configs.
 */
package com.garlanex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garlanex.app.store.ui.activity.GuidePageActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.startpage.MainActivity;
import com.garlanex.app.util.network.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class StartTest {

	@Test
	public void launcherShowsTheGuideOnTheFirstRunOnly() {
		assertEquals(ServedApplication.server().baseUrl(), ApiUrls.baseUrl);
		// These two calls must stay in this order: the test expects the guide only on the first
		// start within the same application.
		assertEquals(GuidePageActivity.class.getName(), startPastSplash());
		assertEquals(HomeActivity.class.getName(), startPastSplash());
		assertTrue(ServedApplication.server().requests().contains("GET api/v1/res_configs"));
	}

	private String startPastSplash() {
		Activity splash = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		// Five seconds of looper time let the splash finish and start its successor; taking that
		// intent leaves the queue empty for the next call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(splash.isFinishing());
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}
}
