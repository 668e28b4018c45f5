package com.garlanex.app.own;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.ui.own.CityChooseActivity;
import com.garlanex.app.ui.own.SettingDetailActivity;
import com.garlanex.app.ui.own.SettingIndustryActivity;
import com.garlanex.app.util.network.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class CityAndIndustryTest {

	@Test
	public void aCityFromTheListAndAnIndustryAreSavedAndShown() {
		String uid = Own.signIn();
		ActivityController<SettingDetailActivity> shown = Ui.build(SettingDetailActivity.class, new Intent());
		SettingDetailActivity detail = shown.get();
		// The nickname matching the server's value shows the profile has loaded, so later edits
		// start from the server's state.
		Ui.waitFor(() -> !detail.isFinishing() && Own.text(detail, R.id.nick_name).equals(Own.held(uid, "nickname")));
		Ui.click(detail, R.id.city_box);
		CityChooseActivity city = Own.open(CityChooseActivity.class, Ui.nextStarted(CityChooseActivity.class));
		ViewGroup letters = city.findViewById(R.id.letterView);
		// The letter index's third child; the next assertion ties that tap to the letter B.
		assertTrue(letters.getChildAt(2).performClick());
		assertEquals("B", Own.text(city, R.id.clickShowLetterView));
		ListView list = city.findViewById(R.id.cityListView);
		// Position 2 of the list is the row the server is then expected to save as province 四川,
		// city 成都.
		list.performItemClick(null, 2, 2);
		Ui.waitFor(city::isFinishing);
		assertEquals("四川", Own.held(uid, "province"));
		assertEquals("成都", Own.held(uid, "city"));
		// The next assertion relies on this pause and resume to see the new city on the detail
		// screen.
		shown.pause().resume();
		assertEquals("四川-成都", Own.text(detail, R.id.city));
		Ui.click(detail, R.id.city_box); // a refused pick, then a hot city: no city of the old pick stays
		CityChooseActivity again = Own.open(CityChooseActivity.class, Ui.nextStarted(CityChooseActivity.class));
		String served = ApiUrls.userUrl;
		// A path under the user URL that the server does not serve, so the pick below is refused.
		ApiUrls.userUrl = served + "none/";
		((ListView) again.findViewById(R.id.cityListView)).performItemClick(null, 3, 3);
		Ui.waitFor(() -> Own.SERVER.requests().toString().contains("app/user/none/"));
		// Gives the refused answer a few more rounds to be handled before the real URL is
		// restored.
		Ui.rounds(5, 50);
		ApiUrls.userUrl = served;
		Ui.withText(again.findViewById(R.id.hotCity), "北京").performClick();
		Ui.waitFor(again::isFinishing);
		shown.pause().resume();
		assertEquals("北京", Own.text(detail, R.id.city));
		Ui.click(detail, R.id.industry_box);
		SettingIndustryActivity industry = Own.open(SettingIndustryActivity.class, Ui.nextStarted(SettingIndustryActivity.class));
		GridView grid = industry.findViewById(R.id.gridview);
		Ui.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
		String name = ((LabelModel) grid.getAdapter().getItem(1)).getName();
		grid.performItemClick(null, 1, 1);
		Ui.waitFor(industry::isFinishing);
		assertEquals(name, Own.held(uid, "industry"));
	}
}
