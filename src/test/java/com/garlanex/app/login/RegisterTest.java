/*
 * Covers registration. The verify screen, opened with a "phone" extra, asks the server for a code,
 * and the code the server recorded is typed back with a password. The tests check that this logs
 * in a new user whose number and password then log in again. They also check that a mismatched
 * code, a three-letter password and an already registered number are refused, and that the email
 * form rejects a malformed address.
 */
package com.garlanex.app.login;

import android.content.Intent;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.ui.login.RegisterActivity;
import com.garlanex.app.ui.login.RegisterVerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.garlanex.app.login.Account.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class RegisterTest {

	/** Opens the phone registration screen for a mobile and asks for a code. */
	private static RegisterVerifyActivity askCode(String mobile) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), RegisterVerifyActivity.class);
		RegisterVerifyActivity screen = Account.open(RegisterVerifyActivity.class, open.putExtra("phone", mobile)).get();
		// re_get is the button that asks the server to send a code for the number carried in the
		// extra.
		Ui.click(screen, R.id.re_get);
		return screen;
	}

	@Test
	public void aNewPhoneUserRegistersWithTheSentCodeThenLogsIn() {
		Account.loggedOut();
		String mobile = Account.newMobile();
		RegisterVerifyActivity screen = askCode(mobile);
		// The code request answers asynchronously, so the test waits until the server holds a code
		// before reading it.
		Ui.waitFor(() -> SERVER.lastCode(mobile) != null);
		Account.send(screen, SERVER.lastCode(mobile), "secret1");
		Ui.waitFor(UserSession::isLoggedIn);
		String uid = UserSession.getCurrentUid();
		// Registration starts the login screen. It is opened from that intent and reused after
		// logout to prove the new account's password logs in.
		LoginActivity login = Account.next(LoginActivity.class).get();
		Account.loggedOut();
		Account.logIn(login, mobile, "secret1");
		Ui.waitFor(UserSession::isLoggedIn);
		assertEquals(uid, UserSession.getCurrentUid());
	}

	@Test
	public void wrongCodesShortPasswordsAndTakenPhonesAreRefused() {
		Account.loggedOut();
		String mobile = Account.newMobile();
		RegisterVerifyActivity screen = askCode(mobile);
		Ui.waitFor(() -> SERVER.lastCode(mobile) != null);
		String code = SERVER.lastCode(mobile);
		Account.send(screen, Account.wrong(code), "secret1");
		Ui.waitFor(() -> Ui.toast().equals("验证码错误"));
		// The three-letter password is refused on the screen itself. The length toast is set by
		// the click, so it is compared without waiting, and settling afterwards lets any request
		// finish before the logged-out check.
		Account.send(screen, code, "abc");
		assertEquals(screen.getString(R.string.maka_password_length), Ui.toast());
		Account.settle();
		assertFalse(UserSession.isLoggedIn());

		String taken = Account.newMobile();
		SERVER.addUser(taken, "secret1");
		askCode(taken);
		Ui.waitFor(() -> Ui.toast().equals("该手机号已注册"));
		// A registered number gets no code: the server has none on record for it.
		assertNull(SERVER.lastCode(taken));
	}

	@Test
	public void theEmailFormOpensAndRefusesAMalformedEmail() {
		RegisterActivity form = Account.open(RegisterActivity.class, new Intent()).get();
		Account.type(form, R.id.email, "not-an-email");
		Ui.click(form, R.id.register);
		Account.settle();
		assertEquals(form.getString(R.string.maka_email_error), Ui.toast());
	}
}
