/*
 * Logs a user in, opens settings and confirms logout in its dialog. It then checks that the
 * session is gone and exactly one EmptyHolder event went out on the bus. It also checks that a
 * DELETE for the user's sessions reached the server and that the server's token for the uid
 * changed.
 */
package com.garlanex.app.login;

import android.app.Dialog;
import android.content.Intent;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.store.holder.EmptyHolder;
import com.garlanex.app.ui.own.SettingAllActivity;
import com.garlanex.app.util.rx.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import static com.garlanex.app.login.Account.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class LogOutTest {

	@Test
	public void loggingOutFromSettingsEndsTheSessionAndTellsTheApp() {
		Account.loggedOut();
		String uid = TestUsers.signIn();
		String token = UserSession.getInstance().getToken();
		List<EmptyHolder> events = new ArrayList<>();
		// Subscribed before settings opens so an event sent during logout is caught. Events arrive
		// on the main thread, so they are collected while the waits run the UI.
		Subscription heard = EventBus.getInstance().subscribe(EmptyHolder.class, events::add, AndroidSchedulers.mainThread());
		SettingAllActivity settings = Account.open(SettingAllActivity.class, new Intent()).get();
		// Right after opening, the latest dialog is the loading one. Waiting for it to close keeps
		// the logout click from landing while settings is still loading.
		Dialog loading = ShadowDialog.getLatestDialog();
		Ui.waitFor(() -> !loading.isShowing());
		Ui.click(settings, R.id.logout);
		// The confirm dialog is now the latest one; performClick returns true only when a listener
		// took the click.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick());
		Ui.waitFor(() -> UserSession.getInstance() == null);
		// Unsubscribed before counting, so no later event can change the size checked below.
		heard.unsubscribe();
		assertFalse(UserSession.isLoggedIn());
		assertEquals(1, events.size());
		assertTrue(SERVER.requests().contains("DELETE api/v1/users/" + uid + "/sessions"));
		assertNotEquals(token, SERVER.token(uid));
	}
}
