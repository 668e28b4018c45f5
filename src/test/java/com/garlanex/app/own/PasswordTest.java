package com.garlanex.app.own;

import android.content.Intent;
import android.widget.EditText;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.own.SettingModifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.garlanex.app.own.Own.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class PasswordTest {

	private static void change(SettingModifyActivity screen, String old, String fresh, String again) {
		((EditText) screen.findViewById(R.id.old_edtTxt)).setText(old);
		((EditText) screen.findViewById(R.id.new_edtTxt)).setText(fresh);
		((EditText) screen.findViewById(R.id.ensure_edtTxt)).setText(again);
		Ui.click(screen, R.id.ensure_btn);
	}

	@Test
	public void aChangedPasswordLogsOutAndOnlyTheNewOneLogsIn() {
		// A fresh mobile keeps the account new for each run.
		String mobile = Own.newMobile();
		Own.loggedIn(mobile);
		SettingModifyActivity screen = Own.open(SettingModifyActivity.class, new Intent());
		change(screen, "secret1", "secret2", "secret2");
		Ui.waitFor(() -> !UserSession.isLoggedIn());
		// The change also starts the home screen.
		Ui.nextStarted(HomeActivity.class);
		assertEquals(screen.getString(R.string.maka_reset_success), Ui.toast());

		Own.logIn(mobile, "secret1");
		// The old password is now refused with the server's message.
		Ui.waitFor(() -> "密码错误".equals(Ui.toast()));
		assertTrue(!UserSession.isLoggedIn());
		Own.logIn(mobile, "secret2");
		Ui.waitFor(UserSession::isLoggedIn);
	}

	@Test
	public void aWrongOldPasswordOrBadNewOnesChangeNothing() {
		String mobile = Own.newMobile();
		Own.loggedIn(mobile);
		SettingModifyActivity screen = Own.open(SettingModifyActivity.class, new Intent());
		change(screen, "wrong1", "secret2", "secret2");
		Ui.waitFor(() -> "原密码错误".equals(Ui.toast()));
		assertTrue(UserSession.isLoggedIn());

		// The three local checks below may send nothing, compared against this count.
		int sent = SERVER.requests().size();
		change(screen, "secret1", "", "");
		assertEquals(screen.getString(R.string.maka_password_empty), Ui.toast());
		// Three characters are refused with the length message.
		change(screen, "secret1", "abc", "abc");
		assertEquals(screen.getString(R.string.maka_password_length), Ui.toast());
		change(screen, "secret1", "secret2", "secret3");
		assertEquals(screen.getString(R.string.maka_password_different), Ui.toast());
		assertEquals(sent, SERVER.requests().size());

		// Logging in again with secret1 proves none of the attempts changed the password.
		UserSession.logout();
		Ui.waitFor(() -> !UserSession.isLoggedIn());
		Own.logIn(mobile, "secret1");
		Ui.waitFor(UserSession::isLoggedIn);
	}
}
