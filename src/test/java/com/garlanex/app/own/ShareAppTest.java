/*
 * Robolectric test of the me tab's share row. Sharing to WeChat starts nothing when no package of
 * that name is installed. Once one is added to the shadow package manager, it sends a text intent
 * holding the download link to that package. The copy choice puts the same link on the clipboard
 * and shows a toast. The share helper reopens the dialog each time and clears the started intents,
 * so each check sees only what that tap starts.
 */
package com.garlanex.app.own;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.util.view.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class ShareAppTest {

	/** Taps the me tab's share row (its ButterKnife listener lets one click through per looper turn); returns the dialog. */
	private static ShareDialog share(HomeActivity home) throws ReflectiveOperationException {
		java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
		enabled.setAccessible(true);
		// The field is static, so no instance is passed; setting it true lets this tap through
		// even right after an earlier one.
		enabled.setBoolean(null, true);
		View me = home.mFragments[HomeActivity.ITEM_CENTER].getView();
		assertTrue(me.findViewById(R.id.share_layout).performClick());
		// Runs the posted work so the dialog is showing before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		Ui.clearStarted();
		assertTrue(Own.dialog().isShowing());
		return (ShareDialog) Own.dialog();
	}

	@Test
	public void theMeTabSharesTheAppLinkToWeChatAndCopiesIt() throws ReflectiveOperationException {
		HomeActivity home = Own.open(HomeActivity.class, new Intent());
		((ViewGroup) home.findViewById(R.id.bottom_bar)).getChildAt(HomeActivity.ITEM_CENTER).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(share(home).findViewById(R.id.weiChatFriend).performClick());
		// Without WeChat installed the tap must start nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Registers a package with WeChat's name so the app sees it as installed.
		shadowOf(home.getPackageManager()).installPackage(weChat);
		assertTrue(share(home).findViewById(R.id.weiChatFriend).performClick());
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND + " com.tencent.mm", sent.getAction() + " " + sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.folio.example/home/download.html"));
		Ui.waitFor(() -> Ui.inDialog(R.id.message) != null); // the share's result: "分享成功"

		assertTrue(share(home).findViewById(R.id.copyLink).performClick());
		ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.folio.example/home/download.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(home.getString(R.string.maka_copy_link_success), Ui.toast());
	}
}
