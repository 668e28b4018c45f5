/*
 * Walks through an avatar change. Tapping the avatar opens the picture picker tagged
 * FROM_USER_DETAIL; the test then opens the cut screen itself with a picture from the test server.
 * It presses the cut screen's right button and hands the resulting intent back to the detail
 * screen. That starts an upload; the test waits for the server's thumb key, checks the stored
 * object exists, and checks that the session's avatar ends with that key.
 */
package com.garlanex.app.own;

import android.content.Intent;
import android.widget.ImageView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.createproject.CutImageActivity;
import com.garlanex.app.ui.createproject.SelectPictureActivity;
import com.garlanex.app.ui.own.SettingDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.garlanex.app.own.Own.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class AvatarTest {

	@Test
	public void aPictureCroppedOnTheCutScreenIsUploadedAsTheAvatar() {
		String uid = Own.signIn();
		ActivityController<SettingDetailActivity> shown = Ui.build(SettingDetailActivity.class, new Intent());
		Ui.click(shown.get(), R.id.avatar);
		// The default of -1 makes the check fail if the extra is missing.
		assertEquals(CutImageActivity.FROM_USER_DETAIL, Ui.nextStarted(SelectPictureActivity.class).getIntExtra(SelectPictureActivity.KEY_FROM, -1));

		// the picker hands its choice to the cut screen as its ToCutTask does
		String picture = SERVER.baseUrl() + "img/lib/flower-1.jpg";
		CutImageActivity.open(shown.get(), new ToCutModel(picture, "640", "640", new float[]{0, 0, 640, 640}), CutImageActivity.FROM_USER_DETAIL);
		// The cut screen is given window focus, as on a device, before the test waits for its
		// image to load.
		CutImageActivity cut = Ui.build(CutImageActivity.class, Ui.nextStarted(CutImageActivity.class)).windowFocusChanged(true).get();
		Ui.waitFor(() -> ((ImageView) cut.findViewById(R.id.image)).getDrawable() != null);
		Ui.click(cut, R.id.right);
		Intent back = Ui.nextStarted(SettingDetailActivity.class);
		assertNotNull(CutImageActivity.getData(back));
		// The result intent is delivered and the screen is cycled through pause and resume, as
		// when returning from the cut screen.
		shown.newIntent(back).pause().resume();

		// The thumb field reads empty until the upload reaches the server.
		Ui.waitFor(() -> !Own.held(uid, "thumb").isEmpty());
		String key = Own.held(uid, "thumb");
		assertNotNull(SERVER.object(key));
		Ui.waitFor(() -> UserSession.getInstance().getUserDetail().getmAvatar().endsWith(key));
		assertEquals(shown.get().getString(R.string.maka_modify_success), Ui.toast());
	}
}
