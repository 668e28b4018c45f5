/*
 * Feeds push notification clicks with custom JSON payloads to the push library's click handler and
 * checks which screen the app starts for each type. tap clears earlier starts and returns the
 * intent the click started, or null.
 */
package com.garlanex.app.homepage;

import android.content.Intent;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.tencent.smtt.sdk.WebView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class PushTest {

	private static Intent tap(String custom) {
		Ui.clearStarted();
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).onNotificationClicked(new UMessage(custom));
		return Ui.nextStarted();
	}

	@Test
	public void aTappedTemplatePushOpensItsPreview() {
		// Type 3 opens the template's preview, loading its page under k/ with store-template query
		// parameters.
		Intent intent = tap("{\"type\":3,\"data\":{\"id\":\"t101\",\"title\":\"Spring Party Invitation\"}}");
		WebViewActivity preview = Ui.open(WebViewActivity.class, intent);
		WebView web = preview.findViewById(R.id.webview);
		assertEquals(ServedApplication.server().baseUrl() + "k/t101?TempAdmode=false&mode=storeTemplate",
				shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
	}

	@Test
	public void eachPushTypeOpensItsScreenAndABadOneNothing() {
		// Each row pairs a payload with the short class name of the screen its type must start;
		// types 5 and 7 both open the report screen, 7 without an id.
		String[][] pushes = {
				{"{\"type\":0,\"data\":{\"id\":\"t101\",\"title\":\"Party\"}}", ".ui.homepage.WebViewActivity"},
				{"{\"type\":1,\"data\":{\"url\":\"api/topic/1\",\"title\":\"Hot\"}}", ".ui.homepage.TopicProjectActivity"},
				{"{\"type\":2,\"data\":{\"url\":\"http://127.0.0.1/appfs/task/center\",\"title\":\"Tasks\"}}", ".store.ui.activity.CommonWebViewActivity"},
				{"{\"type\":4,\"data\":{\"id\":\"1\",\"title\":\"Party\"}}", ".ui.homepage.store.StoreClassifyActivity"},
				{"{\"type\":5,\"data\":{\"id\":\"f1\",\"title\":\"Sign-ups\",\"event_id\":\"e1\"}}", ".ui.homepage.ProjectReportActivity"},
				{"{\"type\":6,\"data\":{\"id\":\"d1\",\"title\":\"Designers\"}}", ".designer.ui.DesignerListActivity"},
				{"{\"type\":7,\"data\":{\"title\":\"Sign-ups\",\"event_id\":\"e1\"}}", ".ui.homepage.ProjectReportActivity"},
		};
		for (String[] push : pushes) {
			Intent intent = tap(push[0]);
			// The payload is the assertion message, so a failure names the push that went wrong.
			assertEquals(push[0], push[1], intent.getComponent().getShortClassName());
			// Every started intent must carry FLAG_ACTIVITY_NEW_TASK.
			assertTrue(push[0], (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
		// A known type without its data, and text that is not JSON, both start nothing.
		assertNull(tap("{\"type\":6}"));
		assertNull(tap("not json"));
	}
}
