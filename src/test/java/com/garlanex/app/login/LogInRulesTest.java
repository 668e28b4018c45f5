/*
 * Checks the login rules on three screens, each test starting logged out with its own server
 * account. On the login screen, a wrong password and an unknown account each show their failure
 * toast. The rewritten screen in this package finishes with RESULT_OK only after a good retry.
 * With an expired token, a request from the bind screen reopens the login screen, which clears the
 * session and closes once the user is back in.
 */
package com.garlanex.app.login;

import android.app.Activity;
import android.content.Intent;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.login.LoginActivity;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.own.BindPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.garlanex.app.login.Account.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class LogInRulesTest {

	@Test
	public void aWrongPasswordOrAnUnknownAccountShowsTheFailureAndStaysLoggedOut() {
		Account.loggedOut();
		String mobile = Account.newMobile();
		SERVER.addUser(mobile, "secret1");
		Account.logIn(mobile, "secret2");
		Ui.waitFor(() -> Ui.toast().equals("密码错误"));
		// A fresh number never added to the server gives the unknown-account case, using the same
		// form.
		Account.logIn(Account.newMobile(), "secret1");
		Ui.waitFor(() -> Ui.toast().equals("账号不存在"));
		assertFalse(UserSession.isLoggedIn());
	}

	@Test
	public void theRewrittenScreenAnswersOkOnlyOnceTheRightPasswordLogsIn() {
		Account.loggedOut();
		String email = "u" + Account.newMobile() + "@mail.example";
		String uid = SERVER.addUser(email, "secret1");
		LoginActivity login = Account.open(LoginActivity.class, new Intent()).get();
		Account.logIn(login, email, "secret2");
		Ui.waitFor(() -> Ui.toast().equals("密码错误"));
		// After the failure the screen must still be open and nobody logged in, so the retry below
		// happens on the same screen.
		assertFalse(login.isFinishing() || UserSession.isLoggedIn());
		Account.type(login, R.id.password, "secret1");
		Ui.click(login, R.id.tv_login);
		Ui.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(uid, UserSession.getCurrentUid());
	}

	@Test
	public void anExpiredTokenReopensTheLoginScreenWhichLogsOutAndClosesOnceBackIn() {
		Account.loggedOut();
		String mobile = Account.newMobile();
		SERVER.addUser(mobile, "secret1");
		Account.logIn(mobile, "secret1");
		Ui.waitFor(UserSession::isLoggedIn);
		// A token the server never issued makes the next authenticated request fail, which starts
		// the login screen.
		UserSession.getInstance().setToken("expired");
		// This is a static switch on the screen class, so it is set before the failing request
		// below starts that screen.
		com.garlanex.app.ui.login.LoginActivity.onTokenDelay = false;
		Ui.clearStarted();
		BindPhoneActivity bind = Account.open(BindPhoneActivity.class, new Intent()).get();
		Account.type(bind, R.id.phone, Account.newMobile());
		Ui.click(bind, R.id.tv_bind_next);
		ActivityController<com.garlanex.app.ui.login.LoginActivity> login = Account.next(com.garlanex.app.ui.login.LoginActivity.class);
		Ui.waitFor(() -> UserSession.getInstance() == null);
		Account.logIn(login.get(), mobile, "secret1");
		Ui.waitFor(UserSession::isLoggedIn);
		// The intent the screen started after logging in is handed back to it, and that makes it
		// finish.
		login.newIntent(shadowOf(login.get()).getNextStartedActivity());
		assertTrue(login.get().isFinishing());
		login.destroy();
	}
}
