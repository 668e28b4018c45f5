package com.garlanex.app.own;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me and settings screens, driven as a user would, against the stand-in server. */
final class Own {

	static final StandInServer SERVER = ServedApplication.server();

	private Own() {
	}

	/** Runs the main looper until the condition holds (at most 5 s). */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Opens a screen with no toast shown yet and no screen started (ToastUtil drops a text repeated within 2 s). */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		ShadowToast.reset();
		try {
			Field last = ToastUtil.class.getDeclaredField("lastMessage");
			last.setAccessible(true);
			last.set(null, "");
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next screen the app started; asserts its class. */
	static Intent next(Class<?> type) {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static void click(Activity screen, int id) {
		assertTrue(screen.findViewById(id).performClick());
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The text of the last toast, or "". */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? "" : ((TextView) toast.getView()).getText().toString();
	}

	/** A fresh user signed in; returns the uid. */
	static String signIn() {
		if (UserSession.isLoggedIn()) {
			UserSession.logout();
			waitFor(() -> UserSession.getInstance() == null);
		}
		return com.garlanex.app.TestUsers.signIn();
	}

	/** Logs in through the login screen ("other login": account and password). */
	static void logIn(String account, String password) {
		com.garlanex.app.ui.login.LoginActivity login = open(com.garlanex.app.ui.login.LoginActivity.class, new Intent());
		click(login, R.id.tv_login_other);
		((TextView) login.findViewById(R.id.email)).setText(account);
		((TextView) login.findViewById(R.id.password)).setText(password);
		click(login, R.id.tv_login);
	}

	/** A new user with this account (password "secret1"), logged in through the login screen; returns the uid. */
	static String loggedIn(String account) {
		signIn();
		UserSession.logout();
		waitFor(() -> UserSession.getInstance() == null);
		String uid = SERVER.addUser(account, "secret1");
		logIn(account, "secret1");
		waitFor(UserSession::isLoggedIn);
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
