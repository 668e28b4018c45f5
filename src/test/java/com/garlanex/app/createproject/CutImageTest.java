/*
 * Tests for the crop screen. The first test runs the whole path: a new user, a generated JPEG
 * served by a stub MediaStore provider, and the editor's image change. It continues through page 1
 * of the picker and a 1:1 crop, then delivers the result back to the editor. It then checks the
 * saved JSON against the fake server's object store and image list. The second test calls
 * CutImageActivity.open with each "from" value and checks which activity the done button starts.
 * It also checks where that activity finds the crop: in the intent for user detail and my project,
 * and in a static field on PosterShareActivity and SettingProjectActivity. newUser, grid and
 * phonePhoto are package-visible helpers.
 */
package com.garlanex.app.createproject;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.store.ui.activity.PosterShareActivity;
import com.garlanex.app.ui.createproject.CutImageActivity;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.createproject.PicturesFragment;
import com.garlanex.app.ui.createproject.SelectPictureActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.own.SettingDetailActivity;
import com.garlanex.app.ui.own.SettingProjectActivity;
import com.garlanex.app.util.view.MakaGridView;
import com.garlanex.app.view.createproject.makaview.MakaImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: a local photo is cropped to a ratio and replaces an image of the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class CutImageTest {

	@Test
	public void localPhotoCroppedToARatioReplacesAnImage() throws Exception {
		// The user is created before the upload so the key check below can match this uid's
		// folder.
		String uid = newUser();
		// A 1200 by 800 source is not square, so equal w and h at the end come from the crop and
		// not from the photo.
		phonePhoto(1200, 800);
		EditProjectActivity editor = EditorSteps.open("t101");
		shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The first MakaImageView on the current page is the element whose entry is read back as
		// content index 1 of page 0.
		EditorSteps.tap(Ui.findAll(editor.getMakaProjectShowView().getNowPageView(), MakaImageView.class).get(0));
		EditorSteps.tap(editor.findViewById(R.id.edit_choose_image_view).findViewById(R.id.picture_edit_change));
		SelectPictureActivity picker = Ui.open(SelectPictureActivity.class, shadowOf(editor).getNextStartedActivity());
		// Page index 1 of the picker's fragments is the grid the stub provider's photo is expected
		// to appear in.
		MakaGridView photos = grid(picker, 1);
		Ui.waitFor(() -> photos.getCount() > 0);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		Ui.waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);

		// The controller is driven to window focus before get(), as a shown activity on a device
		// would be.
		CutImageActivity cut = Ui.build(CutImageActivity.class, shadowOf(picker).getNextStartedActivity()).windowFocusChanged(true).get();
		Ui.idle(1000);
		// The scale selector wraps its ratio buttons in one child container, so the ratios are
		// that container's children.
		ViewGroup ratios = (ViewGroup) ((ViewGroup) cut.findViewById(R.id.scale_selector)).getChildAt(0);
		EditorSteps.tap(ratios.getChildAt(1)); // 1:1
		EditorSteps.tap(cut.findViewById(R.id.right));
		// Done starts the editor again, and deliver hands that intent to the running singleTask
		// instance.
		EditorSteps.deliver(shadowOf(cut).getNextStartedActivity());

		JSONObject image = EditorSteps.saved(editor).getJSONArray("json").getJSONObject(0).getJSONArray("content").getJSONObject(1);
		// picid holds a full URL. Dropping everything through "/img/" leaves the key that
		// server.object and the images list use.
		String key = image.getString("picid").replaceFirst("^.*/img/", "");
		assertTrue(image.toString(), key.startsWith("user/" + uid + "/images/"));
		assertNotNull(ServedApplication.server().object(key)); // the photo went to OSS
		assertEquals(key, ServedApplication.server().images(uid).get(0).get("url").getAsString()); // and into the user's pictures
		// w and h are compared as their saved strings, not as numbers.
		assertEquals(image.getString("w"), image.getString("h")); // cropped 1:1
	}

	@Test
	public void eachCallerGetsTheCropWhereItReadsIt() {
		String url = ServedApplication.server().baseUrl() + "img/lib/flower-1.jpg";
		Intent detail = crop(url, CutImageActivity.FROM_USER_DETAIL);
		assertEquals(SettingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(url, CutImageActivity.getData(detail).getUrl());
		// Each static field is cleared before its crop, so the next assertion proves this crop set
		// it.
		PosterShareActivity.pendingCutModel = null;
		assertEquals(PosterShareActivity.class.getName(), crop(url, CutImageActivity.FROM_PROJECT_SETTING).getComponent().getClassName());
		assertEquals(url, PosterShareActivity.pendingCutModel.getUrl());
		SettingProjectActivity.mToCutModel = null;
		assertEquals(SettingProjectActivity.class.getName(), crop(url, CutImageActivity.FROM_SETTING_PROJECT).getComponent().getClassName());
		assertEquals(url, SettingProjectActivity.mToCutModel.getUrl());
		Intent home = crop(url, CutImageActivity.FROM_MY_PROJECT);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(url, CutImageActivity.getData(home).getUrl());
		// Two callers read the crop from the intent and two read it from static fields.
		Intent turned = crop(url, CutImageActivity.FROM_USER_DETAIL, true); // a rotation before done
		assertEquals(url, CutImageActivity.getData(turned).getUrl());
	}

	/** Crops the picture as a caller with this "from" opens the crop screen; returns what the crop screen starts. */
	private static Intent crop(String url, int from) {
		return crop(url, from, false);
	}

	/**
	 * A plain Activity acts as caller. The model covers the whole 640 by 640 picture.
	 */
	private static Intent crop(String url, int from, boolean recreate) {
		Activity caller = Ui.open(Activity.class, null);
		CutImageActivity.open(caller, new ToCutModel(url, "640", "640", new float[]{0, 0, 640, 640}), from);
		ActivityController<CutImageActivity> controller = Ui.build(CutImageActivity.class, shadowOf(caller).getNextStartedActivity()).windowFocusChanged(true);
		// recreate rebuilds the crop screen through a state save and needs window focus again. The
		// url check afterwards shows the model survived that.
		if (recreate) {
			Ui.idle(1000);
			controller.recreate().windowFocusChanged(true);
		}
		CutImageActivity cut = controller.get();
		Ui.idle(1000);
		EditorSteps.tap(cut.findViewById(R.id.right));
		return shadowOf(cut).getNextStartedActivity();
	}

	/** A new user, signed in after the one before signed out (uploads go to the signed-in user's OSS folder). */
	static String newUser() {
		// Polls until isLoggedIn reports false before signing the next user in, so the new uid is
		// not mixed with the old session.
		if (UserSession.isLoggedIn()) {
			UserSession.logout();
			Ui.waitFor(() -> !UserSession.isLoggedIn());
		}
		return TestUsers.signIn();
	}

	static MakaGridView grid(SelectPictureActivity picker, int page) {
		// Fragments and their views appear later, so this waits until the list has more than page
		// entries and that fragment has a view.
		Ui.waitFor(() -> picker.getmFragmentList().size() > page && picker.getmFragmentList().get(page).getView() != null);
		return Ui.findAll(((PicturesFragment) picker.getmFragmentList().get(page)).getView(), MakaGridView.class).get(0);
	}

	/** A photo in the phone's camera folder, listed in the MediaStore. */
	static File phonePhoto(int width, int height) throws Exception {
		// External storage is marked mounted for code that checks the storage state before reading
		// the camera folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		// nanoTime in the name gives each call its own file within a run.
		File photo = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A blank RGB_565 bitmap compressed as JPEG at quality 90 yields a real, decodable
			// image of the given size.
			Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Every query on the MediaStore authority returns one row with only the DATA column set to
		// this photo's path, whatever uri, projection or selection is given. The other provider
		// methods do nothing.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
				MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
				cursor.addRow(new Object[]{photo.getAbsolutePath()});
				return cursor;
			}
			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		return photo;
	}
}
