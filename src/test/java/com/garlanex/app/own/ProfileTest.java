package com.garlanex.app.own;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.ui.own.SettingDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.garlanex.app.own.Own.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class ProfileTest {

	/** Opens the field's editor, types the value and presses "ensure"; returns the editor. */
	private static Dialog edit(SettingDetailActivity screen, int box, String value) {
		Ui.click(screen, box);
		Dialog editor = Own.dialog();
		((EditText) editor.findViewById(R.id.edit)).setText(value);
		assertTrue(editor.findViewById(R.id.ensure).performClick());
		// Returned so a caller can check whether a refused value left the editor open.
		return editor;
	}

	@Test
	public void showsTheServersProfileAndSavesANewNicknameAndCompany() {
		String uid = Own.signIn();
		SettingDetailActivity screen = Own.open(SettingDetailActivity.class, new Intent());
		// Matches the server's nickname once the profile has loaded.
		Ui.waitFor(() -> Own.text(screen, R.id.nick_name).equals(Own.held(uid, "nickname")));
		assertEquals(Own.held(uid, "mobile"), Own.text(screen, R.id.mobile));

		edit(screen, R.id.nick_name_box, "Ada");
		Ui.waitFor(() -> "Ada".equals(Own.held(uid, "nickname")));
		Ui.waitFor(() -> "Ada".equals(Own.text(screen, R.id.nick_name)));
		edit(screen, R.id.company_box, "Garlanex Ltd");
		Ui.waitFor(() -> "Garlanex Ltd".equals(Own.text(screen, R.id.company)));
		assertEquals("Garlanex Ltd", Own.held(uid, "company"));
		assertEquals("Ada", UserSession.getInstance().getUserDetail().getNickname());
	}

	@Test
	public void anEmptyNicknameOrABadMobileIsRefusedAndLoggedOutOpensLogin() {
		String uid = Own.signIn();
		// Taken before the edit so the refused blank name can be checked against it.
		String name = Own.held(uid, "nickname");
		SettingDetailActivity screen = Own.open(SettingDetailActivity.class, new Intent());
		Ui.waitFor(() -> Own.text(screen, R.id.nick_name).equals(name));
		Dialog editor = edit(screen, R.id.nick_name_box, "  ");
		Ui.waitFor(() -> Ui.toast().equals("昵称不能为空"));
		assertTrue(editor.isShowing());
		assertEquals(name, Own.held(uid, "nickname"));
		assertEquals(name, Own.text(screen, R.id.nick_name));

		// The bad mobile must be stopped before any request, checked against this count.
		int before = SERVER.requests().size();
		edit(screen, R.id.mobile_box, "12345");
		assertEquals(screen.getString(R.string.maka_mobile_error), Ui.toast());
		assertEquals(before, SERVER.requests().size());

		UserSession.logout();
		Ui.waitFor(() -> UserSession.getInstance() == null);
		// With no session the starter is expected to open login, and the next line checks that
		// nothing else was started after it.
		SettingDetailActivity.open(screen);
		Ui.nextStarted(LoginActivity.class);
		assertEquals(null, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
