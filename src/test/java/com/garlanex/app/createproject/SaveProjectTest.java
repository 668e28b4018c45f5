/*
 * Tests the save path of the editor against the server from ServedApplication.server(). The first
 * preview creates one event with version-1 JSON and an uploaded cover, a second preview updates
 * that same event to version 2, and saving from the back-key dialog returns to the home screen's
 * works tab. setTitle edits the first text element of the current page, preview taps right and
 * expects WebViewMyProjectActivity, and json reads the stored file named by an event's json_url.
 * The last test calls ImageUpload's cancelAll directly.
 */
package com.garlanex.app.createproject;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.store.holder.ProjectEntry;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.homepage.WebViewMyProjectActivity;
import com.garlanex.app.util.network.ImageUpload;
import com.garlanex.app.util.network.ImageUploader;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.view.createproject.makaview.MakaTextView;
import com.garlanex.server.StandInServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: a new project is saved with its page images and JSON, previewed, and saved again as a new version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class SaveProjectTest {

	@Test
	public void newProjectIsSavedAndSavingAgainUpdatesIt() {
		StandInServer server = ServedApplication.server();
		// The user id is needed to look up this user's events on the server.
		String uid = CutImageTest.newUser();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // where the editor keeps page screenshots
		EditProjectActivity editor = EditorSteps.open("t101");
		setTitle(editor, "Summer Party");
		// The preview screen starts only once the project is saved, so the server checks below
		// need no extra wait.
		Intent preview = preview(editor);
		assertEquals(1, server.events(uid).size());
		JsonObject event = server.events(uid).get(0);
		String id = event.get("id").getAsString();
		assertEquals(id, editor.getProjectId());
		assertEquals("2", event.get("editor_version").getAsString());
		assertEquals("t101", event.get("template_id").getAsString());
		// The JSON key is built from user and event id, e.g. uid "u1" and id "e1" give
		// "user/u1/event/e1/e1_v1.json".
		assertEquals("user/" + uid + "/event/" + id + "/" + id + "_v1.json", event.get("json_url").getAsString());
		assertTrue(json(event).contains("Summer Party"));
		// first_img holds a full URL; replaceFirst drops everything up to and including "/img/",
		// e.g. ".../img/user/u1/images/p.jpg" becomes the object key "user/u1/images/p.jpg".
		String cover = event.get("first_img").getAsString().replaceFirst("^.*/img/", "");
		assertTrue(cover, cover.startsWith("user/" + uid + "/images/"));
		assertNotNull(server.object(cover)); // page 1's screenshot, uploaded

		// The same editor still holds the project id, so this save must update the one event:
		// still one event, version 2, JSON key ending in "_v2.json".
		setTitle(editor, "Autumn Party");
		preview(editor);
		event = server.event(id);
		assertEquals(1, server.events(uid).size());
		assertEquals(2, event.get("version").getAsInt());
		assertTrue(event.get("json_url").getAsString().endsWith(id + "_v2.json"));
		assertTrue(json(event).contains("Autumn Party"));
	}

	@Test
	public void saveAndQuitReturnsToTheWorksTab() {
		String uid = CutImageTest.newUser();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<ProjectEntry> entries = new ArrayList<>();
		// Collects every ProjectEntry posted on the bus; the subscription is dropped once the home
		// intent has arrived.
		Subscription subscription = EventBus.getInstance().subscribe(ProjectEntry.class, entries::add, AndroidSchedulers.mainThread());
		EditProjectActivity editor = EditorSteps.open("t101");
		setTitle(editor, "Summer Party");
		// The back key is sent through onKeyUp, and the idle below gives the save dialog time to
		// show.
		editor.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Ui.idle(500);
		EditorSteps.tap(Ui.inDialog(R.id.rightButton)); // 保存
		Ui.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
		Intent home = shadowOf(editor).getNextStartedActivity();
		subscription.unsubscribe();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The default of -1 makes a missing KEY_ITEM extra fail the check instead of passing by
		// chance.
		assertEquals(HomeActivity.ITEM_WORKS, home.getIntExtra(HomeActivity.KEY_ITEM, -1));
		assertEquals(editor.getString(R.string.maka_save_success), Ui.toast());
		// The first ProjectEntry posted during the save carries the tag "maka".
		assertEquals("maka", entries.get(0).getTag());
		assertTrue(json(ServedApplication.server().events(uid).get(0)).contains("Summer Party"));
	}

	/** Cancelling the uploads while two are pending reports each one's failure once. */
	@Test
	public void cancellingTwoPendingUploadsReportsBoth() {
		int[] failed = new int[1];
		// onUploadError and onKeyError both count, so each upload is counted whichever failure
		// path cancelAll reports.
		ImageUpload.UploadListener listener = new ImageUpload.UploadListener() {
			public void onUpLoadOver(String key, int byteCount, int width, int height) {
			}

			public void onUploadError() {
				failed[0]++;
			}

			public void onKeyError() {
				failed[0]++;
			}

			public void onDataError() {
			}
		};
		ImageUpload uploads = ImageUploader.getOssClient();
		uploads.uploadText("{\"page\":1}", "a.json", listener);
		uploads.uploadText("{\"page\":2}", "b.json", listener);
		uploads.cancelAll();
		// Two uploads were pending, so exactly two failure reports are expected, one per upload.
		assertEquals(2, failed[0]);
	}

	/**
	 * Edits the first text element of the current page, confirms with ok, then taps right once to
	 * finish with the element; after that, the next tap on right in preview starts the preview.
	 */
	private static void setTitle(EditProjectActivity editor, String title) {
		EditorSteps.tap(Ui.findAll(editor.getMakaProjectShowView().getNowPageView(), MakaTextView.class).get(0));
		EditorSteps.tap(editor.findViewById(R.id.edit_text));
		((EditText) editor.findViewById(R.id.editText)).setText(title);
		EditorSteps.tap(editor.findViewById(R.id.ok));
		EditorSteps.tap(editor.findViewById(R.id.right)); // 确定: done with the element
	}

	/** Taps "preview" and waits for the preview screen the editor opens once the project is saved. */
	private static Intent preview(EditProjectActivity editor) {
		EditorSteps.tap(editor.findViewById(R.id.right));
		// getNextStartedActivity removes the intent it returns, so the next call to preview waits
		// for a new start instead of seeing this one.
		Ui.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
		Intent preview = shadowOf(editor).getNextStartedActivity();
		assertEquals(WebViewMyProjectActivity.class.getName(), preview.getComponent().getClassName());
		return preview;
	}

	private static String json(JsonObject event) {
		// The stored object's bytes are decoded as UTF-8 so the tests can search the JSON for a
		// title.
		return new String(ServedApplication.server().object(event.get("json_url").getAsString()), StandardCharsets.UTF_8);
	}
}
