package com.garlanex.app.works;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanex.app.R;
import com.garlanex.app.store.ui.fragment.WorksDialogFragment;
import com.garlanex.app.ui.homepage.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the works tests: the works tab, its list and its menu, as the user reaches them. */
final class Works {

	private Works() {
	}

	/** Runs the main looper until the condition holds (at most 5 s, while the server answers on other threads). */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A finger tap, which (unlike performClick) a view that is not clickable ignores. */
	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** The home screen with the works tab clicked. */
	static HomeActivity openWorksTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		((LinearLayout) home.findViewById(R.id.bottom_bar)).getChildAt(HomeActivity.ITEM_WORKS).performClick();
		shadowOf(Looper.getMainLooper()).idle();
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
		shadowOf(Looper.getMainLooper()).idle();
		titles(list);
		list.getChildAt(position).findViewById(R.id.ll_works_item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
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
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(String.valueOf(intent), intent != null && type.getName().equals(intent.getComponent().getClassName()));
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The visible view that shows this text. */
	static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The text of the last toast shown (the app's toasts carry it in their own view), or "". */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? "" : ((TextView) toast.getView()).getText().toString();
	}
}
