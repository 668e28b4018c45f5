/*
 * Checks the store tab of the home screen: what it shows from the server, how each tab's banners
 * are cached and restored, and which screen each banner or icon tap opens. Banner titles are read
 * by walking the view tree for BannerView pages. This gives one "|"-joined string per banner, in
 * tree order. Taps are checked through the last intent the app started, which Screens.next returns
 * after dropping earlier ones.
 */
package com.garlanex.app.store;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.store.ui.activity.StoreStyleActivity;
import com.garlanex.app.store.ui.activity.StoreTemplatesActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.util.network.ApiUrls;

import im.maka.uilib.view.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class StoreHomeTest {

	@Test
	public void storeTabShowsTheServersBannersIconsTopicsAndTemplatesOfBothKinds() {
		// Clears the banner cache first, so the banners asserted come from this run's server
		// answer and not from an earlier test.
		RuntimeEnvironment.getApplication().getSharedPreferences("cache_banner", 0).edit().clear().commit();
		Activity home = Ui.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		// Each entry is an ordered run of texts that must appear somewhere in the screen's texts.
		// The poll waits until all nine do, and on failure the message is the screen's texts.
		String[] expected = {"精选 H5|", "婚礼|分类|热销|新品|免费|分类|", "本周推荐|", "Spring Party Invitation|免费|销量：120|",
				"Business Annual Report|¥9.90|", "海报精选|音乐会|", "促销与菜单|", "Summer Sale Poster|", "Coffee Menu Poster"};
		assertTrue(Screens.texts(home), Ui.poll(() -> Arrays.stream(expected).allMatch(Screens.texts(home)::contains)));
		// Two banners in tree order: the H5 tab's with two pages, then the poster tab's with one.
		assertTrue(Ui.poll(() -> banners(home).toString().equals("[精选 H5|任务中心|, 海报精选|]")));

		// Tapping this icon opens the template list of its set, and the started intent must carry
		// the set id 12.
		Screens.click(home, "婚礼");
		Intent set = Screens.next();
		assertEquals(StoreTemplatesActivity.class.getName(), set.getComponent().getClassName());
		assertEquals("12", set.getStringExtra("id"));
	}

	/** The banner titles of each store tab, H5 first. */
	private static List<String> banners(Activity home) {
		List<String> titles = new ArrayList<>();
		banners(home.getWindow().getDecorView(), titles);
		return titles;
	}

	/**
	 * Recurses through the tree. A BannerView's pages are read from the tv_banner_title of each of
	 * its direct children, and the search goes no deeper inside it.
	 */
	private static void banners(View view, List<String> titles) {
		if (view instanceof BannerView) {
			StringBuilder pages = new StringBuilder();
			for (int i = 0; i < ((BannerView) view).getChildCount(); i++) {
				pages.append(((TextView) ((BannerView) view).getChildAt(i).findViewById(R.id.tv_banner_title)).getText()).append('|');
			}
			titles.add(pages.toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				banners(((ViewGroup) view).getChildAt(i), titles);
			}
		}
	}

	@Test
	public void eachTabKeepsItsOwnBannersInTheCacheAndShowsThemWhenTheServerGivesNone() {
		// Loads the banners once with the server answering, so both tabs' banners reach the cache.
		Activity online = Ui.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		assertTrue(Ui.poll(() -> banners(online).toString().equals("[精选 H5|任务中心|, 海报精选|]")));
		// The banner URL is a static field. Appending "/none" makes the next home screen get no
		// banners, and the finally block restores the URL for later tests.
		String served = ApiUrls.storeBannersUrl;
		ApiUrls.storeBannersUrl = served + "/none";
		try {
			Activity offline = Ui.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
			// Waits for the last template to load before comparing, so the cached banners have had
			// their chance to show.
			assertTrue(Ui.poll(() -> Screens.texts(offline).contains("Coffee Menu Poster")));
			assertTrue(banners(offline).toString(), Ui.poll(() -> banners(offline).toString().equals("[精选 H5|任务中心|, 海报精选|]")));
		} finally {
			ApiUrls.storeBannersUrl = served;
		}
	}

	@Test
	public void bannerAndIconTapsOpenTheScreenOfTheirType() {
		Activity home = Ui.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		assertTrue(Ui.poll(() -> Screens.texts(home).contains("任务中心")));
		BannerView banners = home.findViewById(R.id.store_banner);
		// Auto-scrolling is stopped so that snapToPage fixes the page that gets clicked; otherwise
		// the current child could change between the snap and the click.
		banners.stop();
		banners.snapToPage(0);
		banners.getCurrentChild().performClick();
		Intent set = Screens.next();
		assertEquals(StoreTemplatesActivity.class.getName(), set.getComponent().getClassName());
		assertEquals("11", set.getStringExtra("id"));

		// The second page is a link banner: it opens the web view screen with a URL ending in the
		// task-center path.
		banners.snapToPage(1);
		banners.getCurrentChild().performClick();
		Intent link = Screens.next();
		assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
		assertTrue(link.getStringExtra("url").endsWith("appfs/task/center"));

		// Two icons carry the text 分类; Screens.click takes the first one found, which opens the
		// style screen for the maka type.
		Screens.click(home, "分类");
		Intent category = Screens.next();
		assertEquals(StoreStyleActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("maka", category.getStringExtra("type"));
	}
}
