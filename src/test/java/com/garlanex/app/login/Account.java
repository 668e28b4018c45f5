package com.garlanex.app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.ui.own.BindPhoneActivity;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

	/** Runs the main looper until the condition holds (at most 5 s, as the answers come in real time). */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Lets the answers in flight arrive. */
	static void settle() {
		for (int i = 0; i < 10; i++) {
			idle();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens a screen with no toast shown yet (ToastUtil drops a text repeated within 2 s). */
	static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		ShadowToast.reset();
		try {
			Field last = ToastUtil.class.getDeclaredField("lastMessage");
			last.setAccessible(true);
			last.set(null, "");
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Forgets the screens started so far. */
	static void clearStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Opens the next screen the app started, with the intent it started it with. */
	static <T extends Activity> ActivityController<T> next(Class<T> type) {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		assertTrue(screen.findViewById(id).performClick());
	}

	/** The text of the last toast, or "". */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? "" : ((TextView) toast.getView()).getText().toString();
	}

	/** Starts logged out, through the app's own logout when someone is logged in. */
	static void loggedOut() {
		if (UserSession.isLoggedIn()) {
			UserSession.logout();
			waitFor(() -> UserSession.getInstance() == null);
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
		click(login, R.id.tv_login_other);
		type(login, R.id.email, account);
		type(login, R.id.password, password);
		click(login, R.id.tv_login);
	}

	/** Me > bind phone: the number typed and sent; returns the bind screen the app opens next. */
	static <T extends Activity> T askBind(String mobile, Class<T> next) {
		BindPhoneActivity bind = open(BindPhoneActivity.class, new Intent()).get();
		type(bind, R.id.phone, mobile);
		click(bind, R.id.tv_bind_next);
		return next(next).get();
	}

	/** The code and the password typed on a verify screen, and its save button pressed. */
	static void send(Activity verify, String code, String password) {
		type(verify, R.id.code, code);
		type(verify, R.id.password, password);
		click(verify, R.id.right);
	}

	/** A code other than the one sent. */
	static String wrong(String code) {
		return "000000".equals(code) ? "111111" : "000000";
	}

	static int checkTel() {
		return UserSession.getInstance().getUserDetail().getmCheckTel();
	}
}
