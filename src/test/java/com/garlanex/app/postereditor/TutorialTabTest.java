/*
 * Checks the home screen's tutorial tab. Clicking the tab creates a web view that loads the
 * server's tutorial page, and that page's HTML carries a javascript playVideo link. Finishing the
 * load hides the progress bar, and the androidApi bridge starts VideoViewActivity. The SDK WebView
 * wraps a platform WebView, reached through getView, whose shadow records the loaded URL and the
 * registered bridges.
 */
package com.garlanex.app.postereditor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.store.jsinterface.VideoInterface;
import com.garlanex.app.store.ui.activity.VideoViewActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.util.network.HttpUtil;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class TutorialTabTest {

	@Test
	public void theTutorialTabShowsTheServersTutorialWithItsVideoBridge() throws Exception {
		HomeActivity home = Ui.open(HomeActivity.class, new Intent());
		((ViewGroup) home.findViewById(R.id.bottom_bar)).getChildAt(HomeActivity.ITEM_TUTORIAL).performClick();
		// The tab's content is created after the click, so the web view may not exist right away.
		Ui.waitFor(() -> home.findViewById(R.id.wv_store_tutorial) != null);
		WebView web = home.findViewById(R.id.wv_store_tutorial);
		android.webkit.WebView page = (android.webkit.WebView) web.getView();
		ShadowWebView shown = shadowOf(page);
		String url = ServedApplication.server().baseUrl() + "appfs/tutorial";
		assertEquals(url, shown.getLastLoadedUrl());
		String html = HttpUtil.get(url, 5);
		// (?s) lets .* span line breaks. The link must call playVideo with two non-empty
		// arguments, each in single quotes.
		assertTrue(html.matches("(?s).*javascript:androidApi\\.playVideo\\('[^']+', '[^']+'\\).*"));

		// The page-finished callback is invoked by hand, and that callback is what hides the
		// progress bar.
		shown.getWebViewClient().onPageFinished(page, url);
		assertEquals(View.GONE, home.findViewById(R.id.pb_store_tutorial_progress).getVisibility());
		((VideoInterface) shown.getJavascriptInterface("androidApi")).playVideo(url, "教程");
		Intent video = shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
	}
}
