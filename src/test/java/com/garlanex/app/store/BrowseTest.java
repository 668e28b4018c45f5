/*
 * Store browsing tests driven by on-screen text through the Screens helper. One test follows the
 * store's hot, new, free and tag buttons and compares each grid's template titles in order. One
 * opens the store in pick mode and expects the tapped template to be returned to the caller. One
 * points the topics URL at a missing path to exercise the failure path. Ui.poll retries each
 * condition while the loads complete.
 */
package com.garlanex.app.store;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.ui.activity.StoreActivity;
import com.garlanex.app.store.ui.activity.StorePostStyleTemplateActivity;
import com.garlanex.app.store.ui.activity.StorePostTemplateActivity;
import com.garlanex.app.store.ui.activity.StoreStyleActivity;
import com.garlanex.app.store.ui.activity.TemplatePreviewActivity;
import com.garlanex.app.store.ui.adapter.TemplateListAdapter;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.view.MakaGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class BrowseTest {

	/** The titles in a screen's template grid, in order. */
	private static String titles(Activity screen) {
		// Every title is followed by '|'; for example, two items give "A|B|", and a null item list
		// gives "".
		StringBuilder titles = new StringBuilder();
		MakaGridView grid = screen.findViewById(R.id.template_list_grid);
		// The grid's original adapter is the one that holds the TemplateModel items.
		List<TemplateModel> items = ((TemplateListAdapter) grid.getOriginalAdapter()).getItems();
		for (int i = 0; items != null && i < items.size(); i++) {
			TemplateModel template = items.get(i);
			titles.append(template.getTitle()).append('|');
		}
		return titles.toString();
	}

	/**
	 * Clicks the labelled button on one screen and returns the activity that the click started.
	 */
	private static Activity opened(Activity from, String button) {
		Screens.click(from, button);
		return Screens.openNext();
	}

	@Test
	public void storeListsShowTheTemplatesHotNewOrFreeAndByTag() {
		TestUsers.signIn();
		Activity store = Ui.open(new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("type", "maka"));
		// The store's own list has to load before its buttons are followed.
		assertTrue(Ui.poll(() -> Screens.find(store, "Wedding Album") != null));

		Activity hot = opened(store, "热销");
		assertTrue(hot instanceof StorePostTemplateActivity);
		// The hot list and the new list hold the same four titles in reverse order, and the free
		// list holds only two of them.
		assertTrue(Ui.poll(() -> titles(hot).equals("Spring Party Invitation|Business Annual Report|Workshop Sign-up Form|Wedding Album|")));
		Activity latest = opened(store, "新品");
		assertTrue(Ui.poll(() -> titles(latest).equals("Wedding Album|Workshop Sign-up Form|Business Annual Report|Spring Party Invitation|")));
		Activity free = opened(store, "免费");
		assertTrue(Ui.poll(() -> titles(free).equals("Workshop Sign-up Form|Spring Party Invitation|")));

		Activity tags = opened(store, "分类");
		assertTrue(tags instanceof StoreStyleActivity);
		// contains is used, so other text may appear around the tag labels.
		assertTrue(Ui.poll(() -> Screens.texts(tags).contains("行业|活动|商务|婚庆|教育|")));
		Screens.click(tags, "商务");
		Activity tagged = opened(tags, "确定");
		assertTrue(tagged instanceof StorePostStyleTemplateActivity);
		assertTrue(Ui.poll(() -> titles(tagged).equals("Business Annual Report|")));
		Screens.click(tagged, "Business Annual Report");
		// Screens.next returns the started intent without opening the screen.
		Intent preview = Screens.next();
		assertEquals(TemplatePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("Business Annual Report", ((TemplateModel) preview.getParcelableExtra("model")).getTitle());
	}

	@Test
	public void inPickModeTheTappedTemplateGoesBackToTheEditor() {
		// Type poster, with both the poster flag and the edit flag set, opens the store in pick
		// mode.
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)
				.putExtra(StoreActivity.TYPE_KEY, "poster").putExtra(StoreActivity.IS_POSTER_KEY, true)
				.putExtra(StoreActivity.IS_EDIT_KEY, true);
		Activity store = Ui.open(pick);
		assertTrue(Ui.poll(() -> Screens.find(store, "Summer Sale Poster") != null));
		Screens.click(store, "Summer Sale Poster");
		// In pick mode the tap finishes the store with the chosen model under "Template" and
		// starts no other screen.
		assertTrue(store.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
		TemplateModel picked = shadowOf(store).getResultIntent().getParcelableExtra("Template");
		assertEquals("p201", picked.getTemplateId());
		assertEquals(null, Screens.next());
	}

	@Test
	public void aFailedStoreAnswerStopsTheSpinnerAndLeavesTheListEmpty() {
		// storeTopicsUrl is static, so it is restored in finally and later tests see the served
		// URL even if an assert fails.
		String served = ApiUrls.storeTopicsUrl;
		ApiUrls.storeTopicsUrl = served + "/none";
		try {
			Activity store = Ui.open(new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("type", "maka"));
			SwipeRefreshLayout spinner = store.findViewById(R.id.refreshLayout);
			assertTrue(Ui.poll(() -> !spinner.isRefreshing()));
			// After the failed answer the tab labels are still shown, but none of the served
			// titles appear.
			assertFalse(Screens.texts(store).contains("Spring Party Invitation"));
			assertTrue(Screens.texts(store).contains("热销|"));
		} finally {
			ApiUrls.storeTopicsUrl = served;
		}
	}
}
