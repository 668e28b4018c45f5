/*
 * Tests WeChat sign-in by passing a profile map straight to the login screen's listener, then
 * carries on through the third-party bind step. It also checks the guards on the buttons: WeChat
 * not installed, WeChat installed but login still failing, and a profile carrying an errcode. A
 * count of POSTs to sessions on the server shows that none of these guarded steps sent a login.
 */
package com.garlanex.app.login;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.ui.login.ThirdBindPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import static com.garlanex.app.login.Account.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class ThirdPartySignInTest {

	@Test
	public void aWeChatUserIsSignedInAndReachesTheThirdPartyBindStep() {
		Account.loggedOut();
		LoginActivity login = Account.open(LoginActivity.class, new Intent()).get();
		// The sign-in SDK's part, played by the test: the profile it hands the screen's listener.
		Map<String, String> profile = new HashMap<>();
		// The unionid is built from the mobile counter, so each run signs in a new third-party
		// user.
		profile.put("unionid", "wx" + Account.newMobile());
		profile.put("screen_name", "微信用户");
		profile.put("profile_image_url", "");
		login.onLoadWeixinSuccess(profile);
		Ui.waitFor(UserSession::isLoggedIn);
		assertEquals("微信用户", UserSession.getInstance().getUserDetail().getNickname());
		// A third-party login turns this flag on, unlike the password login in LogInTest.
		assertTrue(new AppStateManager(login).isLoadTypeTwo());
		// Cleared so askBind's lookup finds the bind screen rather than anything started during
		// sign-in.
		Ui.clearStarted();
		String mobile = Account.newMobile();
		ThirdBindPhoneActivity bind = Account.askBind(mobile, ThirdBindPhoneActivity.class);
		Account.send(bind, SERVER.lastCode(mobile), "secret1");
		Ui.waitFor(() -> Account.checkTel() == 1);
	}

	@Test
	public void theButtonsStopAtAMissingOrRefusingSdkAndAWeChatErrorSendsNothing() {
		Account.loggedOut();
		LoginActivity login = Account.open(LoginActivity.class, new Intent()).get();
		// With no WeChat package installed, tv_login only shows the not-installed toast.
		// Installing the package below gets past that check, and the click then reaches the
		// failure toast.
		Ui.click(login, R.id.tv_login);
		assertEquals(login.getString(R.string.text_no_install_we_chat), Ui.toast());
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(login.getPackageManager()).installPackage(weChat);
		Ui.click(login, R.id.tv_login);
		assertEquals(login.getString(R.string.text_login_fail), Ui.toast());
		Map<String, String> refused = new HashMap<>();
		refused.put("errcode", "40029");
		// Counted before the errcode profile is handled; an equal count at the end means no step
		// below posted a login.
		long logins = logins();
		login.onLoadWeixinSuccess(refused);
		Account.settle();
		assertEquals(login.getString(R.string.maka_weixin_load_fail_try), Ui.toast());

		// The rewritten screen in this package gets the same WeChat check, plus its QQ button with
		// no QQ app installed.
		com.garlanex.app.login.LoginActivity rewritten =
				Account.open(com.garlanex.app.login.LoginActivity.class, new Intent()).get();
		Ui.click(rewritten, R.id.tv_login);
		assertEquals(login.getString(R.string.text_login_fail), Ui.toast());
		Ui.click(rewritten, R.id.tv_login_qq);
		assertEquals(login.getString(R.string.text_no_install_qq), Ui.toast());
		assertEquals(logins, logins());
		assertFalse(UserSession.isLoggedIn() || rewritten.isFinishing());
	}

	/**
	 * Counts the login attempts the server logged, which are its POSTs to sessions.
	 */
	private static long logins() {
		return SERVER.requests().stream().filter("POST api/v1/sessions"::equals).count();
	}
}
