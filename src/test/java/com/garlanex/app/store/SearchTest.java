/*
 * Drives the template search screen against the server behind ServedApplication. Each test signs
 * in and opens SearchActivity, with an optional kind extra. It then types words and fires the
 * search editor action, and polls the texts Screens collects until the expected results or
 * fallback lists appear. The assertions match ordered runs of texts joined by "|", so they also
 * fix the order of headers, counts and titles on screen.
 */
package com.garlanex.app.store;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.store.ui.activity.SearchActivity;
import com.garlanex.app.store.ui.fragment.StoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class SearchTest {

	/**
	 * A null type leaves out the KEY_TYPE extra, which the third test uses to search every kind at
	 * once.
	 */
	private static Activity search(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		if (type != null) {
			intent.putExtra(StoreFragment.KEY_TYPE, type);
		}
		return Ui.open(intent);
	}

	/**
	 * Sends IME_ACTION_SEARCH through onEditorAction, so the search starts as it would from the
	 * keyboard's search key.
	 */
	private static void enter(Activity search, String words) {
		EditText edit = search.findViewById(R.id.et_store_search_edit);
		edit.setText(words);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchFindsATemplateByAWordOfItsTitleAndOtherwiseShowsTheRecommendedList() {
		TestUsers.signIn();
		Activity search = search("maka");
		// The hot-word list must show before any search; polling covers its asynchronous load from
		// the server.
		assertTrue(Ui.poll(() -> Screens.texts(search).contains("热门搜索|Party|Report|Wedding|")));
		enter(search, "party");
		// A single match: the count header comes first, then the one title, in that order.
		assertTrue(Ui.poll(() -> Screens.texts(search).contains("共搜索到 1 个模板|Spring Party Invitation|")));

		// Here the word matches no title. The no-result view shows and the recommended list takes
		// the results' place, so no count header appears. The poster title, which the third test
		// lists under the other kind, is absent, and the server's request log must hold the
		// recommended-templates call.
		enter(search, "zebra");
		assertTrue(Ui.poll(() -> Screens.texts(search).contains("Business Annual Report")));
		String shown = Screens.texts(search);
		assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_no).getVisibility());
		assertTrue(shown.contains("Spring Party Invitation"));
		assertFalse(shown.contains("共搜索到"));
		assertFalse(shown.contains("Summer Sale Poster"));
		assertTrue(ServedApplication.server().requests().contains("GET api/v1/recommended_templates"));
	}

	@Test
	public void hotWordsAreCachedAndTappingOneSearchesIt() {
		TestUsers.signIn();
		Activity first = search("poster");
		assertTrue(Ui.poll(() -> Screens.texts(first).contains("Sale|Coffee|Concert|")));
		// The hot words must also be stored in the search_hot_cache preferences under
		// search_hot_key; the empty default makes the check fail when nothing was stored.
		String cached = RuntimeEnvironment.getApplication().getSharedPreferences("search_hot_cache", 0).getString("search_hot_key", "");
		assertTrue(cached, cached.contains("Coffee"));
		// One tap on a hot word both fills the edit box with it and runs the search, and both are
		// checked below.
		Screens.click(first, "Coffee");
		assertTrue(Ui.poll(() -> Screens.texts(first).contains("Coffee Menu Poster")));
		assertEquals("Coffee", ((EditText) first.findViewById(R.id.et_store_search_edit)).getText().toString());
	}

	@Test
	public void searchOfAllKindsListsH5AndPostersApartAndFallsBackToBothRecommendedLists() {
		TestUsers.signIn();
		Activity search = search(null);
		enter(search, "party");
		// With no type, results come in one section per kind, each under its header. A word
		// matching only one kind must leave the other kind's header out.
		assertTrue(Ui.poll(() -> Screens.texts(search).contains("H5|查看全部|Spring Party Invitation")));
		assertFalse(Screens.texts(search).contains("海报|"));

		enter(search, "poster");
		assertTrue(Ui.poll(() -> Screens.texts(search).contains("海报|查看全部|Summer Sale Poster")));
		assertFalse(Screens.texts(search).contains("H5|"));

		// When nothing matches, both recommended sections show, each with its own header, so the
		// poll waits until both are on screen together.
		enter(search, "zebra");
		assertTrue(Ui.poll(() -> Screens.texts(search).contains("H5推荐|查看全部|Spring Party Invitation")
				&& Screens.texts(search).contains("海报推荐|查看全部|Summer Sale Poster")));
	}
}
