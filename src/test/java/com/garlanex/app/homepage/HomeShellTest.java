/*
 * Tests the home screen shell of HomeActivity: bottom-bar tab switching, the login redirect for
 * the works tab when logged out, deep links and the KEY_ITEM extra, double-back exit, the offer to
 * restore a crashed poster or H5 edit, and the Wi-Fi tip. The main looper is idled explicitly
 * after clicks and intents because tab changes run on it. Screens.nextStarted and Ui.inDialog
 * report what each step started or showed.
 */
package com.garlanex.app.homepage;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.model.createproject.CreateProjectExceptionModel;
import com.garlanex.app.postereditor.core.DatabaseHolder;
import com.garlanex.app.postereditor.core.PosterRepository;
import com.garlanex.app.postereditor.model.PosterModel;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.presenter.createproject.ProjectEditPresenter;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.util.request.BaseListPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class HomeShellTest {

	@Test
	public void bottomBarSwitchesTheFourTabs() {
		TestUsers.signIn();
		HomeActivity home = Ui.open(HomeActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = home.findViewById(R.id.viewpager);
		ViewGroup bar = home.findViewById(R.id.bottom_bar);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(HomeActivity.ITEM_STORE, pager.getCurrentItem());
		// Bar child indexes equal the tab item indexes; the loop visits every tab and ends back on
		// the store.
		for (int tab : new int[]{HomeActivity.ITEM_TUTORIAL, HomeActivity.ITEM_WORKS, HomeActivity.ITEM_CENTER, HomeActivity.ITEM_STORE}) {
			bar.getChildAt(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tab, pager.getCurrentItem());
		}
	}

	@Test
	public void loggedOutWorksTabGoesToLoginAndDeepLinksPickTheTab() {
		Screens.loggedOut();
		ActivityController<HomeActivity> controller = Ui.build(HomeActivity.class, new Intent());
		HomeActivity home = controller.get();
		ViewPager pager = home.findViewById(R.id.viewpager);
		Ui.clearStarted();
		((ViewGroup) home.findViewById(R.id.bottom_bar)).getChildAt(HomeActivity.ITEM_WORKS).performClick();
		// Logged out, the works tab starts LoginActivity and the pager stays on the store.
		assertEquals(".ui.login.LoginActivity", Screens.nextStarted());
		assertEquals(HomeActivity.ITEM_STORE, pager.getCurrentItem());
		// Links to works and home pick their tabs on the running screen through newIntent.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://garlanex/works")));
		assertEquals(HomeActivity.ITEM_WORKS, pager.getCurrentItem());
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://garlanex/home")));
		assertEquals(HomeActivity.ITEM_STORE, pager.getCurrentItem());
		Intent tab = new Intent().putExtra(HomeActivity.KEY_ITEM, HomeActivity.ITEM_CENTER);
		controller.newIntent(tab);
		// The tab from the KEY_ITEM extra is checked only after the looper has idled for 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(HomeActivity.ITEM_CENTER, pager.getCurrentItem());
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() {
		HomeActivity home = Ui.open(HomeActivity.class, new Intent());
		home.onBackPressed();
		assertFalse(home.isFinishing());
		// Waiting four seconds lets the first press expire, so the next press counts as a first
		// press again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		home.onBackPressed();
		assertFalse(home.isFinishing());
		// A second press straight after the first finishes the screen.
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void offersToRestoreAPosterOrAnH5EditThatCrashed() {
		// the app has run before: its first-launch guide is behind it
		new AppStateManager(Ui.open(HomeActivity.class, new Intent())).markNewGuideSeen();
		PosterModel poster = new PosterModel();
		poster.setLocalId("crashed-poster");
		poster.setUid(TestUsers.signIn());
		DatabaseHolder.getDatabase().save(poster);
		// Marking the saved poster as being edited is what makes the home screen offer to reopen
		// it.
		PosterRepository.setEditingId("crashed-poster");
		HomeActivity home = Ui.open(HomeActivity.class, new Intent());
		Ui.clearStarted();
		Ui.waitFor(() -> Ui.inDialog(R.id.rightButton) != null);
		Ui.inDialog(R.id.rightButton).performClick();
		assertEquals(".postereditor.ui.activity.PosterEditorActivity", Screens.nextStarted());

		CreateProjectExceptionModel crashed = new CreateProjectExceptionModel();
		crashed.setData("[{\"content\":[],\"style\":{},\"thumb\":\"a page that was being edited\"}]");
		// Writes an H5 edit of one page under the editor's crash cache key.
		new BaseListPresenter(home).writeCache(crashed, ProjectEditPresenter.EXCEPTION_CACHE_KEY);
		PosterRepository.clearEditingId();
		// The poster offer is cleared and old dialogs are reset, so the dialog found next is the
		// H5 restore offer.
		ShadowDialog.reset();
		Ui.build(HomeActivity.class, new Intent());
		Ui.waitFor(() -> Ui.inDialog(R.id.rightButton) != null);
		Ui.inDialog(R.id.rightButton).performClick();
		assertEquals(".ui.createproject.EditProjectActivity", Screens.nextStarted());
	}

	@Test
	public void wifiTipShowsOnAMobileNetworkOnly() {
		Ui.build(HomeActivity.class, new Intent());
		// With the default network the tip dialog is shown.
		assertNotNull(Ui.inDialog(R.id.switch_closed));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Once Wi-Fi is the active network, a new home screen shows no tip.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowDialog.reset();
		Ui.build(HomeActivity.class, new Intent());
		assertNull(Ui.inDialog(R.id.switch_closed));
	}
}
