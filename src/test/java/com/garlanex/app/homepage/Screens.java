package com.garlanex.app.homepage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanex.app.ServedApplication;
import com.garlanex.app.net.UserSession;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waiting for the stand-in server's answers, and reading what a screen shows. */
final class Screens {

	private Screens() {
	}

	/** Runs the main looper, letting real time pass for the server's answers, until the condition holds (at most ~5 s). */
	static void waitFor(BooleanSupplier condition) {
		boolean held = condition.getAsBoolean();
		for (int i = 0; i < 100 && !held; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			held = condition.getAsBoolean();
		}
		assertTrue(held);
	}

	/** Logs out through the app's own logout when someone is logged in. */
	static void loggedOut() {
		if (UserSession.isLoggedIn()) {
			UserSession.logout();
			waitFor(() -> !UserSession.isLoggedIn());
		}
	}

	/** How many times the server has seen this request ("GET path"). */
	static int seen(String request) {
		return Collections.frequency(ServedApplication.server().requests(), request);
	}

	/** Waits until the server has seen this request more than before, then lets its answer arrive. */
	static void answered(String request, int before) {
		waitFor(() -> seen(request) > before);
		settle();
	}

	/** Lets answers in flight arrive (a few rounds of the main looper and real time). */
	static void settle() {
		int[] rounds = {0};
		waitFor(() -> ++rounds[0] > 6);
	}

	/** The visible texts under a view, joined by "|". */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * Clicks a view as a tap would. ButterKnife's debouncing listener re-enables clicks (a static
	 * flag) through a post to the main looper; a post still queued when an earlier test ended is
	 * dropped with that test's looper, so the flag is set back first.
	 */
	static void tap(View view) {
		try {
			java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
			enabled.setAccessible(true);
			enabled.setBoolean(null, true);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the newest toast (the app's toasts carry their own text view), or "". */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? "" : ((TextView) toast.getView()).getText().toString();
	}

	/** The view with this id in the newest showing dialog that has one, or null. */
	static View inDialog(int id) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** The short class name of {@link #next()}, or "". */
	static String nextStarted() {
		Intent next = next();
		return next == null || next.getComponent() == null ? "" : next.getComponent().getShortClassName();
	}

	/** The newest activity intent started and not yet taken (taking it), or null. */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Forgets the activities started so far. */
	static void clearStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// drained
		}
	}
}
