/*
 * Tests the app's update check against versions the server publishes in update.json. checkAtStart
 * mimics a process start by clearing the helper's singleton and running the check, and reports
 * whether update.json was fetched; homeDialog then builds the home screen and returns the update
 * dialog it shows. The tests cover offering and downloading a newer version, staying quiet when
 * nothing is newer or the version was ignored, and a forced version after the check interval,
 * offered with no ignore button and no way to cancel.
 */
package com.garlanex.app.homepage;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.util.update.UpdateHelper;
import com.garlanex.app.util.update.UpdateService;
import com.garlanex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class UpdateTest {

	private final StandInServer server = ServedApplication.server();

	/**
	 * The app's check as a fresh start runs it: a new helper (one per process), then
	 * MakaApplication's call; returns whether it fetched update.json.
	 */
	private static boolean checkAtStart() throws ReflectiveOperationException {
		newProcess();
		int fetched = Screens.seen("GET app/update.json");
		UpdateHelper.getInstance().checkUpdateConfig();
		int[] rounds = {0};
		// The counter ends the wait on the 21st poll so a check that skips the fetch doesn't hang
		// the test; the result is then read from whether the count grew.
		Ui.waitFor(() -> Screens.seen("GET app/update.json") > fetched || ++rounds[0] > 20);
		Screens.settle();
		return Screens.seen("GET app/update.json") > fetched;
	}

	/** The update dialog the home screen shows, or null. */
	private static AlertDialog homeDialog() {
		// Clearing Robolectric's dialog record first means only the dialogs this new home screen
		// shows are searched.
		ShadowDialog.reset();
		Ui.build(HomeActivity.class, new Intent());
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** The helper is one per process: a new run starts without the last one's offer and screen. */
	private static void newProcess() throws ReflectiveOperationException {
		java.lang.reflect.Field instance = UpdateHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Setting the static field to null makes getInstance create a fresh helper on its next
		// call.
		instance.set(null, null);
	}

	/**
	 * Runs before and after each test so that a published version or helper state never carries
	 * over.
	 */
	@Before
	@After
	public void nothingNewer() throws ReflectiveOperationException {
		server.publishVersion(0, "0", 0, "");
		newProcess();
	}

	@Test
	public void offersTheVersionTheServerPublishesAndDownloadsIt() throws Exception {
		server.publishVersion(2, "2.0", 0, "Faster pages");
		checkAtStart();
		AlertDialog dialog = homeDialog();
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("2.0\n更新日志：\nFaster pages"));
		Screens.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());

		Ui.clearStarted();
		// The recorded start intent is run through a service Robolectric builds, since the shadow
		// only records started services.
		Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
		Ui.waitFor(() -> Screens.seen("GET apk/garlanex-2.0.apk") > 0);
		// The finished download starts an install intent for an APK file, whose content is read
		// back from its path.
		Intent install = waitForStart();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("stand-in apk garlanex-2.0.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		// The download notification must be posted on a registered channel.
		assertTrue(notifications.getNotificationChannel(shown.getChannelId()) != null);
	}

	private static Intent waitForStart() {
		Intent[] started = {null};
		Ui.waitFor(() -> (started[0] = Ui.nextStarted()) != null);
		return started[0];
	}

	@Test
	public void staysQuietWhenNothingIsNewerOrItWasIgnoredUnlessForced() throws Exception {
		assertTrue(checkAtStart());
		assertFalse(UpdateHelper.getInstance().hasUpdate());
		assertNull(homeDialog());

		server.publishVersion(2, "2.0", 0, "Faster pages");
		assertTrue(checkAtStart());
		// The neutral button ignores version 2.0.
		Screens.tap(homeDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
		server.publishVersion(2, "2.0", 1, "Security fix");
		// Still within the check interval, so the forced republish isn't fetched and nothing is
		// shown.
		assertFalse(checkAtStart());
		assertNull(homeDialog());

		// two hours later the server is asked again
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("update_check_time", System.currentTimeMillis() - 3 * 3600 * 1000L).commit();
		// Backdating the last check time by three hours lets the next check fetch again; the
		// forced version is then shown even though it was ignored.
		assertTrue(checkAtStart());
		AlertDialog forced = homeDialog();
		assertFalse(forced.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
		assertFalse(shadowOf(forced).isCancelable());
	}
}
