/*
 * Logs a new mobile user in through the account form and checks the session it builds. The uid and
 * token must match the server, the mobile must be saved as the remembered account, and the
 * load-type flag must be off for a password login. Finally the screen is fed the intent it
 * started, so it finishes.
 */
package com.garlanex.app.login;

import android.content.Intent;

import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import static com.garlanex.app.login.Account.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class LogInTest {

	@Test
	public void aRegisteredUserLogsInWithMobileAndPassword() {
		Account.loggedOut();
		String mobile = Account.newMobile();
		String uid = SERVER.addUser(mobile, "secret1");
		ActivityController<LoginActivity> login = Account.logIn(mobile, "secret1");
		Ui.waitFor(UserSession::isLoggedIn);
		assertEquals(uid, UserSession.getCurrentUid());
		assertEquals(SERVER.token(uid), UserSession.getInstance().getToken());
		assertEquals(mobile, UserSession.getSavedEmail());
		// This flag is false after a password login; ThirdPartySignInTest expects it true after a
		// WeChat login.
		assertFalse(new AppStateManager(login.get()).isLoadTypeTwo());
		// the screen starts itself again (singleTop) and closes once logged in
		Intent again = org.robolectric.Shadows.shadowOf(login.get()).getNextStartedActivity();
		login.newIntent(again);
		assertTrue(login.get().isFinishing());
	}
}
