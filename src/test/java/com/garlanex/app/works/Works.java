package com.garlanex.app.works;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.Ui;
import com.garlanex.app.store.ui.fragment.WorksDialogFragment;
import com.garlanex.app.ui.homepage.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Shared steps of the works tests: the works tab, its list and its menu, as the user reaches them. */
final class Works {

	private Works() {
	}

	/** The home screen with the works tab clicked. */
	static HomeActivity openWorksTab() {
		HomeActivity home = Ui.open(HomeActivity.class, new Intent());
		Ui.idle(500);
		((LinearLayout) home.findViewById(R.id.bottom_bar)).getChildAt(HomeActivity.ITEM_WORKS).performClick();
		Ui.idle();
		return home;
	}

	/** The list of the "all" tab. */
	static RecyclerView allList(HomeActivity home) {
		Fragment works = home.getSupportFragmentManager().getFragments().get(HomeActivity.ITEM_WORKS);
		for (Fragment list : works.getChildFragmentManager().getFragments()) {
			if ("all".equals(list.getArguments().getString("type"))) {
				return list.getView().findViewById(R.id.rv_works_recycler_view);
			}
		}
		throw new AssertionError("no all list");
	}

	/** The titles the list shows. */
	static List<String> titles(RecyclerView list) {
		list.measure(0, 0);
		list.layout(0, 0, 1080, 4000);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_works_text)).getText().toString());
		}
		return titles;
	}

	/** Taps the work at this place in the list and returns the menu it opens. */
	static View openMenu(HomeActivity home, RecyclerView list, int position) {
		Ui.idle();
		titles(list);
		list.getChildAt(position).findViewById(R.id.ll_works_item).performClick();
		Ui.idle();
		Fragment works = home.getSupportFragmentManager().getFragments().get(HomeActivity.ITEM_WORKS);
		for (Fragment page : works.getChildFragmentManager().getFragments()) {
			Fragment menu = page.getChildFragmentManager().findFragmentByTag(WorksDialogFragment.class.getSimpleName());
			if (menu != null) {
				return menu.getView();
			}
		}
		throw new AssertionError("no works menu");
	}

	/** The started activity of this class (the last one started is taken off the list), built and set up. */
	static <T extends Activity> T startedActivity(Class<T> type) {
		Intent intent = Ui.nextStarted();
		assertTrue(String.valueOf(intent), intent != null && type.getName().equals(intent.getComponent().getClassName()));
		T activity = Ui.open(type, intent);
		Ui.idle();
		return activity;
	}
}
