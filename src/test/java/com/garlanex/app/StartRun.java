/*
 * Drives the app for the start command under Robolectric. With no arguments it opens the launcher
 * activity, runs five seconds of main-looper time so the splash can move on, and opens what the
 * splash started, twice over. With arguments, the first names the activity (a leading dot puts it
 * under com.garlanex.app) and the rest become string extras. Each opened screen goes through show,
 * which lays the window out at 1080 × 1920, lets pending work settle, prints the visible texts and
 * saves a PNG under target.
 */
package com.garlanex.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would: the manifest's LAUNCHER activity with the real application,
 * past the splash, twice (the second start has the guide behind it). Prints each screen's visible
 * texts and writes start-N.png. With arguments, opens that activity with those extras instead
 * ("{server}/" in an extra stands for the stand-in server's address).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

	/**
	 * An empty property must mean no arguments, because splitting "" would yield one empty
	 * argument.
	 */
	static String[] args = System.getProperty("start.args", "").isEmpty() ? new String[0] : System.getProperty("start.args").split("\n");
	/**
	 * Numbers the screenshots of one run: start-1.png, start-2.png and so on.
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		if (args.length > 0) {
			Intent intent = new Intent();
			intent.setClassName("com.garlanex.app", args[0].startsWith(".") ? "com.garlanex.app" + args[0] : args[0]);
			for (int i = 1; i < args.length; i++) {
				// Only the first '=' splits, so values may contain '='; every extra argument needs
				// one.
				String[] kv = args[i].split("=", 2);
				intent.putExtra(kv[0], kv[1].replace("{server}/", ServedApplication.server().baseUrl()));
			}
			show(open(intent));
		} else {
			for (int run = 1; run <= 2; run++) {
				System.out.println("== start " + run);
				Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
						.getLaunchIntentForPackage("com.garlanex.app");
				Activity splash = open(launcher);
				show(splash);
				// Five seconds of looper time let the splash's delayed work run; the activity it
				// starts is recorded rather than launched.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
				// Taking the intent removes it, so the second run only sees what its own splash
				// started.
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null) {
					show(open(next));
				}
			}
		}
		System.out.println("server saw: " + ServedApplication.server().requests());
	}

	private Activity open(Intent intent) throws ClassNotFoundException {
		// The class is loaded by the component's name, so the intent must name an explicit
		// component.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void show(Activity activity) throws Exception {
		System.out.println("-- " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		int width = 1080;
		int height = 1920;
		for (int pass = 0; pass < 2; pass++) { // laid out at picture size, then answers and pictures in flight arrive
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, width, height);
			// The first pass runs 40 rounds of 50 ms looper time with 50 ms real pauses; the
			// second pass only measures and lays out again.
			Ui.rounds(pass == 0 ? 40 : 0, 50);
		}
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = "target/start-" + (++shots) + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + file);
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
