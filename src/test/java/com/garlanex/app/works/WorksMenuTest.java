package com.garlanex.app.works;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.store.ui.activity.PosterShareActivity;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.homepage.QRCodeActivity;
import com.garlanex.app.ui.homepage.WebViewMyProjectActivity;
import com.garlanex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class WorksMenuTest {

	@Test
	public void menuCopiesRenamesAndDeletesAWork() {
		String uid = TestUsers.signIn();
		ServedApplication.server().addEvent(uid, "type", "maka", "title", "Party");
		ServedApplication.server().addEvent(uid, "type", "poster", "title", "Sale");
		HomeActivity home = Works.openWorksTab();
		RecyclerView list = Works.allList(home);
		Ui.waitFor(() -> list.getAdapter().getItemCount() == 2);

		// Position 1 is Party, the older of the two; its copy gets a suffix on the title and goes
		// to the top of the list.
		Works.openMenu(home, list, 1).findViewById(R.id.ll_share_copy).performClick();
		Ui.waitFor(() -> list.getAdapter().getItemCount() == 3);
		assertEquals(Arrays.asList("Party 副本", "Sale", "Party"), Works.titles(list));

		Works.openMenu(home, list, 0).findViewById(R.id.ll_share_setting).performClick();
		// Settings open on the copy at position 0, and saving the new title renames only that
		// copy.
		PosterShareActivity settings = Works.startedActivity(PosterShareActivity.class);
		((EditText) settings.findViewById(R.id.et_poster_title_edit)).setText("Party again");
		Ui.tap(settings.findViewById(R.id.tv_poster_save));
		Ui.waitFor(() -> Works.titles(list).contains("Party again"));
		assertEquals(Arrays.asList("Party again", "Sale", "Party"), Works.titles(list));

		Works.openMenu(home, list, 0).findViewById(R.id.ll_share_delete).performClick();
		// leftButton confirms the delete; the server count afterwards shows the work was removed
		// there too, not only from the list.
		ShadowDialog.getLatestDialog().findViewById(R.id.leftButton).performClick();
		Ui.waitFor(() -> list.getAdapter().getItemCount() == 2);
		assertEquals(Arrays.asList("Sale", "Party"), Works.titles(list));
		assertEquals(2, ServedApplication.server().events(uid).size());
	}

	@Test
	public void workWithoutEditRightsHasEditCopyAndSettingsLocked() {
		StandInServer server = ServedApplication.server();
		String uid = TestUsers.signIn();
		server.setMembership(uid, "enable_maka", "1");
		server.addEvent(uid, "type", "maka", "title", "Leased", "template_id", "t102");
		// Only Leased is added while enable_maka is 1. With it turned off again, Leased's menu
		// shows the member layout and its edit, copy and settings items do nothing.
		server.setMembership(uid, "enable_maka", "0");
		String own = server.addEvent(uid, "type", "maka", "title", "Own", "json_url", "t101.json");
		HomeActivity home = Works.openWorksTab();
		RecyclerView list = Works.allList(home);
		Ui.waitFor(() -> list.getAdapter().getItemCount() == 2);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

		View menu = Works.openMenu(home, list, 1);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.rl_dialog_member_layout).getVisibility());
		Ui.tap(menu.findViewById(R.id.ll_share_edit));
		Ui.tap(menu.findViewById(R.id.ll_share_copy));
		Ui.tap(menu.findViewById(R.id.ll_share_setting));
		// None of the three taps started an activity or added a copy on the server.
		assertNull(app.peekNextStartedActivity());
		assertEquals(2, server.events(uid).size());
		Ui.tap(menu.findViewById(R.id.tv_dialog_cancel));

		menu = Works.openMenu(home, list, 0);
		assertEquals(View.GONE, menu.findViewById(R.id.rl_dialog_member_layout).getVisibility());
		Ui.tap(menu.findViewById(R.id.ll_share_edit));
		// Editing Own starts EditProjectActivity, and the request log shows the event was fetched
		// from the server.
		Ui.waitFor(() -> app.peekNextStartedActivity() != null);
		assertEquals(EditProjectActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.requests().contains("GET api/v1/users/" + uid + "/events/" + own));
	}

	@Test
	public void menuSharesCopiesTheLinkShowsTheQrCodeAndPreviews() {
		StandInServer server = ServedApplication.server();
		String uid = TestUsers.signIn();
		String id = server.addEvent(uid, "type", "maka", "title", "Party", "thumb", server.baseUrl() + "img/party.png");
		String viewer = server.baseUrl() + "k/" + id;
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Installing a package under this name lets the app find it, and the share intent is then
		// addressed to it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
		HomeActivity home = Works.openWorksTab();
		RecyclerView list = Works.allList(home);
		Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);

		View menu = Works.openMenu(home, list, 0);
		Ui.tap(menu.findViewById(R.id.ll_share_wechat));
		Intent sent = app.getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(viewer));
		// The menu closes once the share intent is sent.
		assertFalse(menu.isShown());

		Ui.tap(Works.openMenu(home, list, 0).findViewById(R.id.ll_share_copy_link));
		ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(viewer, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		Works.openMenu(home, list, 0).findViewById(R.id.ll_share_qr_code).performClick();
		// Peek reads the extras without taking the intent off the queue; the get that follows
		// removes it, so the preview check sees the next one.
		assertTrue(app.peekNextStartedActivity().getExtras().toString().contains(viewer));
		assertEquals(QRCodeActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

		Works.openMenu(home, list, 0).findViewById(R.id.ll_share_preview).performClick();
		assertEquals(WebViewMyProjectActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}
}
