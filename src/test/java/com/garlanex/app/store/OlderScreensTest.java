/*
 * Tests of older store screens reached by pushes, static open helpers, the tutorial bridge and the
 * buy screen's terms link. push sends a payload through HandlePushUtil in push mode and returns
 * the screen it opened. withBridge searches the view tree for a web view, either any web view or
 * one carrying a named JavaScript interface. Screens and Ui supply text lookups, clicks and
 * polling.
 */
package com.garlanex.app.store;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.model.push.HandlePushUtil;
import com.garlanex.app.store.jsinterface.VideoInterface;
import com.garlanex.app.store.ui.activity.BuyTemplateActivity;
import com.garlanex.app.store.ui.activity.ClauseActivity;
import com.garlanex.app.store.ui.activity.CommonWebViewActivity;
import com.garlanex.app.store.ui.activity.VideoViewActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.homepage.store.StoreClassifyActivity;
import com.garlanex.app.ui.homepage.store.SubjectActivity;
import com.garlanex.app.ui.homepage.store.TemplateRankingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class OlderScreensTest {

	private static Activity push(String payload) {
		// The payload is handled as if a push had arrived, and the activity it started is opened
		// and returned.
		HandlePushUtil.Handle(payload, RuntimeEnvironment.getApplication(), HandlePushUtil.MODE_PUSH);
		return Screens.openNext();
	}

	/** The web view on screen that carries the named JavaScript interface (any, for null), or null. */
	private static WebView withBridge(View view, String name) {
		// The search is depth-first, and the first match wins; a null name matches any WebView.
		if (view instanceof WebView && (name == null || shadowOf((WebView) view).getJavascriptInterface(name) != null)) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = withBridge(((ViewGroup) view).getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void pushedTemplateListAndMessageOpenTheirScreens() {
		TestUsers.signIn();
		Activity classify = push("{\"type\":4,\"data\":{\"id\":\"11\",\"title\":\"精选推送\"}}"); // a poster category
		assertTrue(classify instanceof StoreClassifyActivity);
		assertTrue(Ui.poll(() -> Screens.find(classify, "Concert Night Poster") != null));
		assertTrue(Screens.find(classify, "Summer Sale Poster") != null);
		// Only templates in that category are listed.
		assertTrue(Screens.find(classify, "Coffee Menu Poster") == null && Screens.find(classify, "Spring Party Invitation") == null);
		assertTrue(Screens.texts(classify).contains("精选推送"));

		String page = ServedApplication.server().baseUrl() + "appfs/member/center";
		Activity message = push("{\"type\":2,\"data\":{\"url\":\"" + page + "\",\"title\":\"会员中心\"}}");
		assertTrue(message instanceof CommonWebViewActivity);
		assertTrue(Screens.texts(message).contains("会员中心"));
		WebView web = withBridge(message.getWindow().getDecorView(), null);
		// startsWith allows extra text after the page URL.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(page));
	}

	@Test
	public void theRecommendTabsRankingAndSubjectScreensListTheirItems() {
		// A bare activity serves as the host from which the static open helpers start their
		// screens.
		Activity host = Ui.open(Activity.class, null);
		TemplateRankingActivity.open(host); // as RecommendFragment's ranking button
		// The screen is built as a controller rather than opened, so the test can recreate it.
		ActivityController<TemplateRankingActivity> ranking = Ui.build(TemplateRankingActivity.class, Screens.next());
		assertTrue(Ui.poll(() -> Screens.find(ranking.get(), "Spring Party Invitation") != null));
		ranking.recreate(); // a rotation: the pager restores its tabs
		assertTrue(Ui.poll(() -> Screens.find(ranking.get(), "Spring Party Invitation") != null));
		SubjectActivity.open(host); // as its subject button
		Activity subjects = Screens.openNext();
		assertTrue(Ui.poll(() -> Screens.find(subjects, "婚礼请柬与相册") != null));
	}

	@Test
	public void aTutorialPagePlaysItsVideoInTheVideoScreen() {
		Activity home = Ui.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		Screens.click(home, "教程");
		// The bridge appears only once the tab's web content exists.
		assertTrue(Ui.poll(() -> withBridge(home.getWindow().getDecorView(), "androidApi") != null));
		VideoInterface bridge = (VideoInterface) shadowOf(withBridge(home.getWindow().getDecorView(), "androidApi")).getJavascriptInterface("androidApi");
		String video = ServedApplication.server().baseUrl() + "img/music/intro.mp4";
		bridge.playVideo(video, "新手教程");
		Activity player = Screens.openNext();
		assertTrue(player instanceof VideoViewActivity);
		assertTrue(Screens.texts(player).contains("新手教程"));
		// The video screen plays exactly the path given to the bridge.
		assertEquals(video, shadowOf((VideoView) player.findViewById(R.id.video)).getVideoPath());
	}

	@Test
	public void theBuyScreensTermsLinkShowsTheTermsPage() {
		TestUsers.signIn();
		Activity buy = Ui.open(new Intent(RuntimeEnvironment.getApplication(), BuyTemplateActivity.class)
				.putExtra("id", "t104").putExtra("type", "maka").putExtra("vipFree", "0"));
		buy.findViewById(R.id.contract).performClick();
		Activity clause = Screens.openNext();
		assertTrue(clause instanceof ClauseActivity);
		assertTrue(Screens.texts(clause).contains("服务条款"));
		// The terms screen's web view has to load a URL containing "/clause".
		assertTrue(shadowOf(withBridge(clause.getWindow().getDecorView(), null)).getLastLoadedUrl().contains("/clause"));
	}
}
