/*
 * Tests SelectMusicActivity, which the editor's music button starts for a result: picking a track
 * from the server's library, picking a track the user stored under their own key, and clearing the
 * choice with the no-music row. Each test takes the IntentForResult the editor started, runs the
 * picker, taps right, hands the picker's result intent back with receiveResult, then reads the
 * "music" object from EditorSteps.saved(editor). row finds a list row by its text, and playing
 * reaches the preview's MediaPlayer through private fields.
 */
package com.garlanex.app.createproject;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.createproject.SelectMusicActivity;
import com.garlanex.app.util.network.ApiUrls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: a track of the server's music library is chosen as background music and goes with the project. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class SelectMusicTest {

	@Test
	public void libraryTrackIsChosenForTheProject() throws Exception {
		EditProjectActivity editor = EditorSteps.open("t101");
		EditorSteps.tap(editor.findViewById(R.id.edit_music));
		IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		// The editor starts the picker for a result with request code MUSICE.
		assertEquals(EditProjectActivity.MUSICE, request.requestCode);
		SelectMusicActivity music = Ui.open(SelectMusicActivity.class, request.intent);
		Ui.waitFor(() -> row(music, "Party Beat") != null);
		EditorSteps.tap(row(music, "Party Beat"));
		// Tapping a row selects it; the chosen name then appears in select_music_name.
		Ui.waitFor(() -> "Party Beat".equals(((TextView) music.findViewById(R.id.select_music_name)).getText().toString()));
		EditorSteps.tap(music.findViewById(R.id.right));
		// Delivers the picker's result to the editor as if the picker had just finished.
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(music).getResultIntent());

		JSONObject chosen = EditorSteps.saved(editor).getJSONObject("music");
		assertEquals("m3", chosen.getString("id"));
		assertEquals("Party Beat", chosen.getString("name"));
		// A library track's URL is the server base URL plus "json/music/" and the track id with
		// its extension.
		assertEquals(ServedApplication.server().baseUrl() + "json/music/m3.wav", chosen.getString("url"));
	}

	@Test
	public void cloudTrackPreviewPausesWithTheScreenAndNoMusicClearsIt() throws Exception {
		String uid = TestUsers.signIn();
		String key = "user/" + uid + "/music/my-song.mp3"; // what the web upload the dialog explains puts on OSS
		HttpURLConnection put = (HttpURLConnection) new URL(ServedApplication.server().baseUrl() + "oss/" + key).openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		put.getOutputStream().write(new byte[]{1, 2, 3});
		// The server must accept the three-byte upload before the picker can list it.
		assertEquals(200, put.getResponseCode());
		EditProjectActivity editor = EditorSteps.open("t101");
		EditorSteps.tap(editor.findViewById(R.id.edit_music));
		IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		// Ui.build keeps the controller, so the picker's pause and resume can be driven below.
		ActivityController<SelectMusicActivity> controller = Ui.build(SelectMusicActivity.class, request.intent);
		SelectMusicActivity music = controller.get();
		Ui.waitFor(() -> row(music, "my-song.mp3") != null);
		// A cloud track plays from ApiUrls.resourceHost followed by its key.
		String url = ApiUrls.resourceHost + key;
		// Registers a 60000 ms track with no preparation delay for that URL, so the shadow media
		// player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		EditorSteps.tap(row(music, "my-song.mp3"));
		Ui.waitFor(() -> playing(music) != null && playing(music).isPlaying());
		controller.pause();
		// Pausing the screen pauses the preview, and resuming plays it again.
		assertFalse(playing(music).isPlaying());
		controller.resume();
		assertTrue(playing(music).isPlaying());
		EditorSteps.tap(music.findViewById(R.id.right));
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(music).getResultIntent());
		// For a cloud track, the saved id is the storage key and the url is resourceHost plus that
		// key.
		assertEquals(key, EditorSteps.saved(editor).getJSONObject("music").getString("id"));
		assertEquals(url, EditorSteps.saved(editor).getJSONObject("music").getString("url"));

		EditorSteps.tap(editor.findViewById(R.id.edit_music));
		request = shadowOf(editor).getNextStartedActivityForResult();
		SelectMusicActivity again = Ui.open(SelectMusicActivity.class, request.intent);
		// On reopening, the list shows both the no-music row and the earlier track, and the track
		// already chosen starts playing.
		Ui.waitFor(() -> row(again, "无音乐") != null && row(again, "my-song.mp3") != null);
		Ui.waitFor(() -> playing(again) != null && playing(again).isPlaying()); // the chosen track plays from its own URL
		EditorSteps.tap(row(again, "无音乐"));
		EditorSteps.tap(again.findViewById(R.id.right));
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
		// Choosing no music saves an empty id.
		assertEquals("", EditorSteps.saved(editor).getJSONObject("music").getString("id"));
	}

	/** The media player of the music screen's preview. */
	private static MediaPlayer playing(SelectMusicActivity music) {
		// Reads mPresenterMusicSelect, then its player, then that player's mPlayer; it returns
		// null until a player exists, which the waits above depend on.
		Object player = ReflectionHelpers.getField(ReflectionHelpers.getField(music, "mPresenterMusicSelect"), "player");
		return player == null ? null : ReflectionHelpers.getField(player, "mPlayer");
	}

	/** The row of the music list that shows this name, or null. */
	static View row(SelectMusicActivity music, String name) {
		// Only the list's current child views are searched, so a row not laid out yet gives null;
		// the first row with a matching name wins.
		ListView list = music.findViewById(R.id.listselect);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(EditorSteps.text(list.getChildAt(i)))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
