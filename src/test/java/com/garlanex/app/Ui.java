package com.garlanex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanex.app.util.toast.ToastUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The generic steps the area tests share: waiting on the main looper, finding and reading views, clicks, toasts and started screens. */
public final class Ui {

	/** How long {@link #waitFor} waits, in real time (the longest the area helpers used). */
	public static final long WAIT_MILLIS = 10_000;

	private Ui() {
	}

	/** Runs the main looper (50 ms of its time per round, 10 ms of real time) until the condition holds or the millis of real time pass; returns whether it held. */
	public static boolean poll(BooleanSupplier condition, long millis) {
		long end = System.nanoTime() + millis * 1_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() >= end) {
				return condition.getAsBoolean();
			}
			round(10);
		}
		return true;
	}

	/** {@link #poll(BooleanSupplier, long)} for {@link #WAIT_MILLIS}. */
	public static boolean poll(BooleanSupplier condition) {
		return poll(condition, WAIT_MILLIS);
	}

	/** Runs the main looper until the condition holds (at most {@link #WAIT_MILLIS} of real time), and asserts it held. */
	public static void waitFor(BooleanSupplier condition) {
		assertTrue(poll(condition));
	}

	/** Lets answers in flight arrive: this many rounds of 50 ms of the main looper, each followed by this pause in real time. */
	public static void rounds(int rounds, long pauseMillis) {
		for (int i = 0; i < rounds; i++) {
			round(pauseMillis);
		}
	}

	private static void round(long pauseMillis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		try {
			Thread.sleep(pauseMillis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for this much of its time. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The first visible view under root that shows exactly this text, or null. */
	public static View withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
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

	/** The first view of the type under root, depth first, or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		List<T> found = findAll(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Every view of the type under root, depth first (in drawing order). */
	public static <T extends View> List<T> findAll(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(root, type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), type, found);
		}
	}

	/** The texts of the visible text views under root, each followed by "|". */
	public static String texts(View root) {
		return texts(root, true);
	}

	/** The texts of the visible text views under root, each followed by "|"; empty texts only when asked for. */
	public static String texts(View root, boolean withEmpty) {
		StringBuilder out = new StringBuilder();
		collectTexts(root, withEmpty, out);
		return out.toString();
	}

	private static void collectTexts(View view, boolean withEmpty, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && (withEmpty || ((TextView) view).getText().length() > 0)) {
			out.append(((TextView) view).getText()).append('|');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collectTexts(((ViewGroup) view).getChildAt(i), withEmpty, out);
		}
	}

	/** Forgets the toasts shown so far, including ToastUtil's last text (it drops a text repeated within 2 s). */
	public static void resetToasts() {
		ShadowToast.reset();
		try {
			Field last = ToastUtil.class.getDeclaredField("lastMessage");
			last.setAccessible(true);
			last.set(null, "");
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of the latest toast (the app's toasts carry it in their own text view), or "". */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? "" : ((TextView) toast.getView()).getText().toString();
	}

	/** The view with this id in the newest showing dialog that has one, or null. */
	public static View inDialog(int id) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** Clicks the view, asserting it handled the click. */
	public static void click(View view) {
		assertTrue(view.performClick());
	}

	/** Clicks the view with this id on the screen, asserting it handled the click. */
	public static void click(Activity screen, int id) {
		click(screen.findViewById(id));
	}

	/** A finger tap (down, then up), which (unlike performClick) a view that is not clickable ignores; then 300 ms of the main looper. */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(300);
	}

	/** Builds the activity for the intent and sets it up (create, start, resume, visible). */
	public static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The activity built for the intent and set up. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return build(type, intent).get();
	}

	/** The activity the intent names, set up, then the main looper run once. */
	public static Activity open(Intent intent) {
		try {
			Activity activity = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next activity intent started and not yet taken (taking it), or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next started activity intent, takes it and asserts it starts this class. */
	public static Intent nextStarted(Class<?> type) {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Forgets the activities started so far. */
	public static void clearStarted() {
		while (nextStarted() != null) {
			// drained
		}
	}
}
