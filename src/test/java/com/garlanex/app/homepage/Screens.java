package com.garlanex.app.homepage;

import android.content.Intent;
import android.view.View;

import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;

import java.util.Collections;

/** Waiting for the stand-in server's answers, and reading what a screen shows. */
final class Screens {

	private Screens() {
	}

	/** Logs out through the app's own logout when someone is logged in. */
	static void loggedOut() {
		if (UserSession.isLoggedIn()) {
			UserSession.logout();
			Ui.waitFor(() -> !UserSession.isLoggedIn());
		}
	}

	/** How many times the server has seen this request ("GET path"). */
	static int seen(String request) {
		return Collections.frequency(ServedApplication.server().requests(), request);
	}

	/** Waits until the server has seen this request more than before, then lets its answer arrive. */
	static void answered(String request, int before) {
		Ui.waitFor(() -> seen(request) > before);
		settle();
	}

	/** Lets answers in flight arrive (a few rounds of the main looper and real time). */
	static void settle() {
		Ui.rounds(6, 50);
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
		Ui.click(view);
		Ui.idle();
	}

	/** The short class name of {@link Ui#nextStarted()}, or "". */
	static String nextStarted() {
		Intent next = Ui.nextStarted();
		return next == null || next.getComponent() == null ? "" : next.getComponent().getShortClassName();
	}
}
