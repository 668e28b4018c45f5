/*
 * Follows a poster from the works tab through its preview to the share screen, then checks saving
 * the image and sharing to QQ. The work is added on the server with a first_img under the server's
 * base URL. The save toast carries the saved file's path after a fixed prefix, and the test reads
 * that path back. QQ sharing is tried twice: first with no QQ package installed, then after
 * installing one into the shadow package manager.
 */
package com.garlanex.app.works;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.postereditor.ui.activity.PosterPreviewActivity;
import com.garlanex.app.store.ui.activity.PosterShareActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class PosterShareTest {

	@Test
	public void posterShareScreenSavesTheImageAndSharesToQq() {
		StandInServer server = ServedApplication.server();
		String uid = TestUsers.signIn();
		server.addEvent(uid, "type", "poster", "title", "Sale", "first_img", server.baseUrl() + "img/poster/sale.png");
		HomeActivity home = Works.openWorksTab();
		RecyclerView list = Works.allList(home);
		Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
		Works.openMenu(home, list, 0).findViewById(R.id.ll_share_preview).performClick();
		PosterPreviewActivity preview = Works.startedActivity(PosterPreviewActivity.class);
		Ui.withText(preview.getWindow().getDecorView(), "分享").performClick();
		PosterShareActivity share = Works.startedActivity(PosterShareActivity.class);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Storage permissions are granted before the save tap, so writing the image file can go
		// ahead.
		app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

		Ui.tap(share.findViewById(R.id.ll_save_image));
		String saved = share.getString(R.string.text_poster_image_saved);
		Ui.waitFor(() -> Ui.toast().startsWith(saved));

		// The toast text after the saved prefix is the file's path; a length above zero means the
		// file exists and holds data.
		assertTrue(new File(Ui.toast().substring(saved.length())).length() > 0);

		Ui.tap(share.findViewById(R.id.ll_share_qq));
		// Without the QQ package, the tap shows the not-installed toast and starts no screen.
		Ui.waitFor(() -> share.getString(R.string.text_no_install_qq).equals(Ui.toast()));
		assertNull(app.peekNextStartedActivity());

		// Installs a bare package named com.tencent.mobileqq so the app finds QQ on the next tap.
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(share.getPackageManager()).installPackage(qq);
		Ui.tap(share.findViewById(R.id.ll_share_qq));
		Ui.waitFor(() -> app.peekNextStartedActivity() != null);
		// Drains every started intent, keeping the last ACTION_SEND one and recording each
		// component. The send must target the QQ package and carry the poster's image URL, and the
		// home screen must be among the screens started.
		Intent sent = null;
		List<String> started = new ArrayList<>();
		for (Intent next; (next = app.getNextStartedActivity()) != null; started.add(String.valueOf(next.getComponent()))) {
			sent = Intent.ACTION_SEND.equals(next.getAction()) ? next : sent;
		}
		assertEquals("com.tencent.mobileqq", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("img/poster/sale.png"));
		assertTrue(started.toString(), started.contains(new ComponentName(share, HomeActivity.class).toString()));
	}
}
