/*
 * Drives phone binding as a user would. An email account is created on the test server and logged
 * in. The bind screen is given a number, and the screen the app opens next receives the code the
 * server recorded. The tests check the session's check-tel flag and mobile after binding, and that
 * the bound number then works for login. They also check that a mismatched code, or a number
 * another account already owns, leaves the flag at 0 and starts no screen.
 */
package com.garlanex.app.login;

import android.content.Intent;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.login.EmailBindPhoneActivity;
import com.garlanex.app.ui.own.BindPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.garlanex.app.login.Account.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class BindPhoneTest {

	/**
	 * Leaves the app logged in as a new email user and returns that user's server uid. The email
	 * is built from a new mobile, so each call gets a unique address. The started screens are
	 * cleared last, so the next-screen lookup after the bind step cannot pick up one that login
	 * started.
	 */
	private static String emailUserLoggedIn() {
		Account.loggedOut();
		String email = "u" + Account.newMobile() + "@mail.example";
		String uid = SERVER.addUser(email, "secret1");
		Account.logIn(email, "secret1");
		Ui.waitFor(UserSession::isLoggedIn);
		Ui.clearStarted();
		return uid;
	}

	@Test
	public void anEmailUserBindsAPhoneAndThenLogsInWithIt() {
		String uid = emailUserLoggedIn();
		String mobile = Account.newMobile();
		EmailBindPhoneActivity screen = Account.askBind(mobile, EmailBindPhoneActivity.class);
		Account.send(screen, SERVER.lastCode(mobile), "secret2");
		Ui.waitFor(() -> Account.checkTel() == 1);
		assertEquals(mobile, UserSession.getInstance().getUserDetail().getMobile());
		// Binding keeps the same session: the token the app holds still equals the one the server
		// issued for this uid.
		assertEquals(SERVER.token(uid), UserSession.getInstance().getToken());
		Account.loggedOut();
		Account.logIn(mobile, "secret2");
		Ui.waitFor(UserSession::isLoggedIn);
		assertEquals(uid, UserSession.getCurrentUid());
	}

	@Test
	public void aWrongCodeOrAPhoneOfAnotherAccountIsNotBound() {
		emailUserLoggedIn();
		String mobile = Account.newMobile();
		EmailBindPhoneActivity screen = Account.askBind(mobile, EmailBindPhoneActivity.class);
		Account.send(screen, Account.wrong(SERVER.lastCode(mobile)), "secret2");
		Ui.waitFor(() -> Ui.toast().equals("验证码错误"));
		// After the code toast, settling lets any remaining answers arrive before the flag is
		// checked.
		Account.settle();
		assertEquals(0, Account.checkTel());

		String taken = Account.newMobile();
		SERVER.addUser(taken, "secret1");
		BindPhoneActivity bind = Account.open(BindPhoneActivity.class, new Intent()).get();
		Account.type(bind, R.id.phone, taken);
		Ui.click(bind, R.id.tv_bind_next);
		Ui.waitFor(() -> Ui.toast().equals("该手机号已绑定其他账号"));
		Account.settle();
		// A taken number stops at the bind screen: the app started no further activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertEquals(0, Account.checkTel());
	}
}
