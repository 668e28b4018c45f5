/*
 * Checks the account-security screens for an email user and a phone user. Home shows a bind prompt
 * to a user with no phone, and the security screen's bind entry starts the bind screen. For a
 * phone user, security shows the number, makes bind unclickable and opens password change. The
 * second test saves a safe mobile through the detail screen's edit dialog, then expects the bind
 * entry to verify it by code and start the email bind screen with that number.
 */
package com.garlanex.app.own;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.common.dialog.LoadingDialog;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.login.EmailBindPhoneActivity;
import com.garlanex.app.ui.own.BindPhoneActivity;
import com.garlanex.app.ui.own.SettingAccountSecurityActivity;
import com.garlanex.app.ui.own.SettingDetailActivity;
import com.garlanex.app.ui.own.SettingModifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.garlanex.app.own.Own.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class AccountSecurityTest {

	@Test
	public void homePromptsAnUnboundUserAndSecurityOpensBindOrPassword() {
		// System.nanoTime gives a fresh email, so this user starts with no phone bound.
		Own.loggedIn("mail" + System.nanoTime() + "@mail.example");
		Own.open(HomeActivity.class, new Intent());
		// The wait ends only when the showing dialog has a bind view, meaning it is the prompt and
		// not a loading dialog.
		Ui.waitFor(() -> Own.dialog() != null && Own.dialog().isShowing() && Own.dialog().findViewById(R.id.bind) != null);
		assertTrue(UserSession.isBindShown());

		SettingAccountSecurityActivity security = Own.open(SettingAccountSecurityActivity.class, new Intent());
		Ui.click(security, R.id.bind_phone);
		Ui.nextStarted(BindPhoneActivity.class);

		String mobile = Own.newMobile();
		// Logging in again as a phone user replaces the session, so the security screen opened
		// next shows this number.
		Own.loggedIn(mobile);
		security = Own.open(SettingAccountSecurityActivity.class, new Intent());
		assertEquals(mobile, Own.text(security, R.id.phone));
		assertFalse(security.findViewById(R.id.bind_phone).isClickable());
		Ui.click(security, R.id.modify_password);
		Ui.nextStarted(SettingModifyActivity.class);
	}

	@Test
	public void aSafeMobileIsVerifiedByCodeBeforeBinding() {
		String uid = Own.loggedIn("mail" + System.nanoTime() + "@mail.example");
		String mobile = Own.newMobile();
		SettingDetailActivity detail = Own.open(SettingDetailActivity.class, new Intent());
		Ui.click(detail, R.id.mobile_box);
		((EditText) Own.dialog().findViewById(R.id.edit)).setText(mobile);
		assertTrue(Own.dialog().findViewById(R.id.ensure).performClick());
		// The server stores safe_mobile first; reopening the detail screen loads it into the
		// session.
		Ui.waitFor(() -> mobile.equals(Own.held(uid, "safe_mobile")));
		Own.open(SettingDetailActivity.class, new Intent());
		Ui.waitFor(() -> mobile.equals(UserSession.getInstance().getUserDetail().getmSafeMobile()));

		SettingAccountSecurityActivity security = Own.open(SettingAccountSecurityActivity.class, new Intent());
		Ui.click(security, R.id.bind_phone);
		// With a safe mobile set, the bind entry shows a dialog whose own bind_phone button sends
		// the code.
		Dialog verify = Own.dialog();
		assertTrue(verify.findViewById(R.id.bind_phone).performClick());
		Intent bind = Ui.nextStarted(EmailBindPhoneActivity.class);
		assertEquals(mobile, bind.getStringExtra("phone"));
		assertNotNull(SERVER.lastCode(mobile));
		assertFalse(verify.isShowing());
		// No loading dialog may be left showing once the code request has finished.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof LoadingDialog && shown.isShowing());
		}
	}
}
