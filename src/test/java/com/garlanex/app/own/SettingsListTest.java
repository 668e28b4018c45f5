package com.garlanex.app.own;

import android.content.Intent;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.own.SettingActivity;
import com.garlanex.app.ui.own.SettingDetailActivity;
import com.garlanex.app.store.holder.VisibleHolder;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.ui.own.RechargeActivity;
import com.garlanex.app.ui.own.SettingAboutActivity;
import com.garlanex.app.ui.own.SettingAccountSecurityActivity;
import com.garlanex.app.ui.own.SettingAllActivity;
import com.garlanex.app.ui.own.SettingFeedbackActivity;
import com.garlanex.app.ui.own.SettingNoticeActivity;
import com.garlanex.app.util.imagecache.ImageLoadCallbacks;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.myproject.NetworkPhotoTask;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.view.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.garlanex.app.own.Own.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class SettingsListTest {

	/**
	 * Taps a row and checks that the next started screen is of the given class.
	 */
	private static void row(SettingAllActivity settings, int id, Class<?> next) {
		Ui.click(settings, id);
		Ui.nextStarted(next);
	}

	@Test
	public void showsTheBalanceReloadsItAfterARechargeAndOpensTheRows() {
		String uid = Own.signIn();
		SERVER.setBalance(uid, 1234);
		SettingAllActivity settings = Own.open(SettingAllActivity.class, new Intent());
		// A balance of 1234 is shown as ¥ 12.34 and 5000 below as ¥ 50.00, so the server keeps
		// hundredths.
		Ui.waitFor(() -> "¥ 12.34".equals(Own.text(settings, R.id.mine_balance)));
		SERVER.setBalance(uid, 5000);
		// The wait below relies on this event to have the balance fetched again.
		EventBus.getInstance().post(new VisibleHolder(true));
		Ui.waitFor(() -> "¥ 50.00".equals(Own.text(settings, R.id.mine_balance)));

		row(settings, R.id.user_balance, RechargeActivity.class);
		row(settings, R.id.account_security, SettingAccountSecurityActivity.class);
		row(settings, R.id.setting_notice, SettingNoticeActivity.class);
		row(settings, R.id.feedback, SettingFeedbackActivity.class);
		row(settings, R.id.about, SettingAboutActivity.class);
		row(settings, R.id.cooperation, WebViewActivity.class);
		row(settings, R.id.template_designer, WebViewActivity.class);
		Ui.click(settings, R.id.score);
		// The score row starts a view intent rather than one of the app's screens.
		assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		Ui.click(settings, R.id.share);
		assertTrue(Own.dialog() instanceof ShareDialog && Own.dialog().isShowing());
	}

	@Test
	public void clearCacheEmptiesTheImageCache() {
		Own.signIn();
		String picture = SERVER.baseUrl() + "img/lib/flower-2.jpg";
		// An array so the callback lambda can set the flag.
		boolean[] loaded = {false};
		new NetworkImageLoader().loadImageWithCallback(picture, 100, 100, (ImageLoadCallbacks.ImageLoadListener) bitmap -> loaded[0] = true);
		// Both the callback and the cache file are awaited, so the cache is known not to be empty
		// before it is cleared.
		Ui.waitFor(() -> loaded[0] && NetworkPhotoTask.getCacheFile(picture).exists());

		SettingAllActivity settings = Own.open(SettingAllActivity.class, new Intent());
		Ui.click(settings, R.id.delete_cache);
		String tip = settings.getString(R.string.clear_cache_tip);
		// The message view is checked for null first, since the latest dialog may not have it yet.
		Ui.waitFor(() -> Own.dialog().findViewById(R.id.message) != null
				&& ((TextView) Own.dialog().findViewById(R.id.message)).getText().toString().startsWith(tip));
		assertEquals(0, NetworkPhotoTask.getCacheDir().list().length);
	}

	@Test
	public void theLegacySettingsScreenShowsTheUserAndOpensTheProfile() {
		Own.loggedIn(Own.newMobile());
		SettingActivity legacy = Own.open(SettingActivity.class, new Intent());
		assertEquals(UserSession.getInstance().getUserDetail().getNickname(), Own.text(legacy, R.id.name));
		Ui.click(legacy, R.id.to_detail);
		Ui.nextStarted(SettingDetailActivity.class);
	}
}
