package com.garlanex.app.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.ui.own.BindPhoneActivity;
import com.garlanex.server.StandInServer;

import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

/** Screens of the account jobs, driven as a user would, against the stand-in server. */
final class Account {

	static final StandInServer SERVER = ServedApplication.server();
	private static final AtomicInteger COUNT = new AtomicInteger();

	private Account() {
	}

	/** A mobile number no other account has. */
	static String newMobile() {
		return String.valueOf(13600000000L + COUNT.incrementAndGet());
	}

	/** Lets the answers in flight arrive. */
	static void settle() {
		Ui.rounds(10, 50);
	}

	/** Opens a screen with no toast shown yet (ToastUtil drops a text repeated within 2 s). */
	static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		Ui.resetToasts();
		return Ui.build(type, intent);
	}

	/** Opens the next screen the app started, with the intent it started it with. */
	static <T extends Activity> ActivityController<T> next(Class<T> type) {
		return open(type, Ui.nextStarted(type));
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Starts logged out, through the app's own logout when someone is logged in. */
	static void loggedOut() {
		if (UserSession.isLoggedIn()) {
			UserSession.logout();
			Ui.waitFor(() -> UserSession.getInstance() == null);
		}
	}

	/** The login screen opened, its account form filled in and sent; returns the screen. */
	static ActivityController<LoginActivity> logIn(String account, String password) {
		ActivityController<LoginActivity> login = open(LoginActivity.class, new Intent());
		logIn(login.get(), account, password);
		return login;
	}

	/** On a login screen (either of the two): "other login", then the account form filled in and sent. */
	static void logIn(Activity login, String account, String password) {
		Ui.click(login, R.id.tv_login_other);
		type(login, R.id.email, account);
		type(login, R.id.password, password);
		Ui.click(login, R.id.tv_login);
	}

	/** Me > bind phone: the number typed and sent; returns the bind screen the app opens next. */
	static <T extends Activity> T askBind(String mobile, Class<T> next) {
		BindPhoneActivity bind = open(BindPhoneActivity.class, new Intent()).get();
		type(bind, R.id.phone, mobile);
		Ui.click(bind, R.id.tv_bind_next);
		return next(next).get();
	}

	/** The code and the password typed on a verify screen, and its save button pressed. */
	static void send(Activity verify, String code, String password) {
		type(verify, R.id.code, code);
		type(verify, R.id.password, password);
		Ui.click(verify, R.id.right);
	}

	/** A code other than the one sent. */
	static String wrong(String code) {
		return "000000".equals(code) ? "111111" : "000000";
	}

	static int checkTel() {
		return UserSession.getInstance().getUserDetail().getmCheckTel();
	}
}
