package com.garlanex.app.own;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;
import com.garlanex.server.StandInServer;

import org.robolectric.shadows.ShadowDialog;

/** The me and settings screens, driven as a user would, against the stand-in server. */
final class Own {

	static final StandInServer SERVER = ServedApplication.server();

	private Own() {
	}

	/** Opens a screen with no toast shown yet and no screen started (ToastUtil drops a text repeated within 2 s). */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		Ui.resetToasts();
		Ui.clearStarted();
		return Ui.open(type, intent);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** A fresh user signed in; returns the uid. */
	static String signIn() {
		if (UserSession.isLoggedIn()) {
			UserSession.logout();
			Ui.waitFor(() -> UserSession.getInstance() == null);
		}
		return com.garlanex.app.TestUsers.signIn();
	}

	/** Logs in through the login screen ("other login": account and password). */
	static void logIn(String account, String password) {
		com.garlanex.app.ui.login.LoginActivity login = open(com.garlanex.app.ui.login.LoginActivity.class, new Intent());
		Ui.click(login, R.id.tv_login_other);
		((TextView) login.findViewById(R.id.email)).setText(account);
		((TextView) login.findViewById(R.id.password)).setText(password);
		Ui.click(login, R.id.tv_login);
	}

	/** A new user with this account (password "secret1"), logged in through the login screen; returns the uid. */
	static String loggedIn(String account) {
		signIn();
		UserSession.logout();
		Ui.waitFor(() -> UserSession.getInstance() == null);
		String uid = SERVER.addUser(account, "secret1");
		logIn(account, "secret1");
		Ui.waitFor(UserSession::isLoggedIn);
		return uid;
	}

	/** A mobile number no other account has. */
	static String newMobile() {
		return String.valueOf(13700000000L + System.nanoTime() % 100000000L);
	}

	/** A field of the user as the server holds it. */
	static String held(String uid, String field) {
		return SERVER.user(uid).get(field).getAsString();
	}
}
