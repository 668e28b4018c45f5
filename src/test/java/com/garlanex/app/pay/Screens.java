package com.garlanex.app.pay;

import android.app.Activity;

import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;

import org.robolectric.shadows.ShadowDialog;

/** What the purchase tests share: a signed-in user with a balance, clicks and the progress dialog (waits and toasts are in Ui). */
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

	/** Clicks the view with this id, then runs the main looper once. */
	static void click(Activity activity, int id) {
		Ui.click(activity, id);
		Ui.idle();
	}

	/** Whether a dialog (such as the progress dialog) is up. */
	static boolean dialogShown() {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}
}
