/*
 * Follows the forgotten-password paths from the login screen's link. The account typed there is
 * carried to the forget screen, whose right button either sends a code for a phone number or mails
 * a reset for an email. The phone tests type the server's code and a new password on the verify
 * screen, then log in on the login screen that starts next. The email test checks the mail toast
 * and the messages shown for unknown emails and numbers.
 */
package com.garlanex.app.login;

import android.content.Intent;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.login.ForgetPasswordActivity;
import com.garlanex.app.ui.login.ForgetPasswordVerifyActivity;
import com.garlanex.app.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.garlanex.app.login.Account.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class ResetPasswordTest {

	/** From the login screen's "forgot" link with the account typed there. */
	private static ForgetPasswordActivity forgot(String account) {
		// Returns the forget screen after its send button is pressed; callers then look for the
		// screen that step starts.
		LoginActivity login = Account.open(LoginActivity.class, new Intent()).get();
		Ui.click(login, R.id.tv_login_other);
		Account.type(login, R.id.email, account);
		Ui.click(login, R.id.tv_login_forget_password);
		ForgetPasswordActivity forget = Account.next(ForgetPasswordActivity.class).get();
		// The account typed on the login screen must arrive already filled in on the forget
		// screen.
		assertEquals(account, ((TextView) forget.findViewById(R.id.email)).getText().toString());
		Ui.click(forget, R.id.right);
		return forget;
	}

	@Test
	public void aPhoneUserResetsThePasswordAndLogsInWithTheNewOne() {
		Account.loggedOut();
		String mobile = Account.newMobile();
		String uid = SERVER.addUser(mobile, "secret1");
		forgot(mobile);
		ForgetPasswordVerifyActivity verify = Account.next(ForgetPasswordVerifyActivity.class).get();
		Account.send(verify, SERVER.lastCode(mobile), "secret2");
		// The success toast is awaited before looking for the login screen the reset starts.
		Ui.waitFor(() -> Ui.toast().equals(verify.getString(R.string.maka_reset_password_success)));
		Account.logIn(Account.next(LoginActivity.class).get(), mobile, "secret2");
		Ui.waitFor(UserSession::isLoggedIn);
		assertEquals(uid, UserSession.getCurrentUid());
	}

	@Test
	public void aWrongCodeIsRefusedAndTheOldPasswordStopsWorkingAfterTheReset() {
		Account.loggedOut();
		String mobile = Account.newMobile();
		SERVER.addUser(mobile, "secret1");
		forgot(mobile);
		ForgetPasswordVerifyActivity verify = Account.next(ForgetPasswordVerifyActivity.class).get();
		String code = SERVER.lastCode(mobile);
		// A mismatched code first; the same verify screen then takes the right code with the new
		// password.
		Account.send(verify, Account.wrong(code), "secret2");
		Ui.waitFor(() -> Ui.toast().equals("验证码错误"));
		Account.send(verify, code, "secret2");
		// Logging in with the old password after the reset must fail with the password error.
		Account.logIn(Account.next(LoginActivity.class).get(), mobile, "secret1");
		Ui.waitFor(() -> Ui.toast().equals("密码错误"));
		assertFalse(UserSession.isLoggedIn());
	}

	@Test
	public void theEmailPathMailsARegisteredAddressAndUnknownAccountsAreRefused() {
		Account.loggedOut();
		String email = "u" + Account.newMobile() + "@mail.example";
		SERVER.addUser(email, "secret1");
		ForgetPasswordActivity forget = forgot(email);
		// For an email the forget screen finishes by itself, and the toast names the address the
		// mail went to.
		Ui.waitFor(forget::isFinishing);
		assertEquals("重置密码邮件已发送至 " + email, Ui.toast());
		forgot("nobody" + Account.newMobile() + "@mail.example");
		Ui.waitFor(() -> Ui.toast().equals("该邮箱未注册"));
		// A bare number takes the phone branch, so its refusal message differs from the email one.
		forgot(Account.newMobile());
		Ui.waitFor(() -> Ui.toast().equals("该手机号未注册"));
	}
}
