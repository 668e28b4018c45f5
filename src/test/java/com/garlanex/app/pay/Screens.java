package com.garlanex.app.pay;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.net.UserSession;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the purchase tests share: a signed-in user with a balance, taps, waits and the toast text. */
final class Screens {

	private Screens() {
	}

	/** A new signed-in user whose balance (in cents) the server holds and the login answer carried. */
	static String user(long cents) {
		String uid = TestUsers.signIn();
		ServedApplication.server().setBalance(uid, cents);
		UserSession.getInstance().setAccountBalanceLocal(String.format("%.2f", cents / 100.0));
		return uid;
	}

	/** Runs the main looper until the condition holds, for up to 5 s. */
	static void await(BooleanSupplier done) {
		await(done, 5000);
	}

	static void await(BooleanSupplier done, long millis) {
		long end = System.nanoTime() + millis * 1_000_000L;
		while (!done.getAsBoolean() && System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown text views under a view, joined by '|'. */
	static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	/** The first view of a class under a view, or null. */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Whether a dialog (such as the progress dialog) is up. */
	static boolean dialogShown() {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	static String toast() {
		return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}
}
