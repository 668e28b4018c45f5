/*
 * Drives the project settings screen of a work kept on the server: editing the title, description
 * and industry, picking a cover, copying, editing and deleting. open() builds the MyProjectModel
 * from the server's stored event JSON through the app's Gson. It starts the screen through
 * SettingProjectActivity.open from a bare activity, so each opening sees the work as the server
 * holds it then. Saved fields are checked on the server's event record only after back press has
 * finished the screen.
 */
package com.garlanex.app.works;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.ui.createproject.CutImageActivity;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.createproject.SelectPictureActivity;
import com.garlanex.app.ui.own.SettingProjectActivity;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.view.createproject.view.LabelDialog;
import com.garlanex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class SettingProjectTest {

	/** The project settings screen of a work, opened as the project lists open it. */
	private static SettingProjectActivity open(String eventId) {
		// The stored event JSON is mapped straight to the model the screen is opened with.
		MyProjectModel model = GsonUtils.getGson().fromJson(ServedApplication.server().event(eventId), MyProjectModel.class);
		SettingProjectActivity.open(Robolectric.setupActivity(Activity.class), model, "all");
		return Works.startedActivity(SettingProjectActivity.class);
	}

	@Test
	public void settingsSaveTitleDescriptionAndIndustry() {
		StandInServer server = ServedApplication.server();
		String uid = TestUsers.signIn();
		String id = server.addEvent(uid, "type", "maka", "title", "Party", "content", "Old text");
		SettingProjectActivity settings = open(id);
		assertEquals("Party", ((EditText) settings.findViewById(R.id.name)).getText().toString());

		((EditText) settings.findViewById(R.id.name)).setText("Garden party");
		((EditText) settings.findViewById(R.id.description)).setText("Bring a friend");
		// The industry picker is a LabelDialog; picking a label shows that label's text on the
		// industry row.
		settings.findViewById(R.id.industry).performClick();
		Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LabelDialog);
		Ui.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "教育").performClick();
		assertEquals("教育", ((TextView) settings.findViewById(R.id.industry)).getText().toString());
		// Back press saves and finishes. The server then holds the new title, the new content and
		// industry id 15 for the label picked.
		settings.onBackPressed();
		Ui.waitFor(settings::isFinishing);
		assertEquals("Garden party", server.event(id).get("title").getAsString());
		assertEquals("Bring a friend", server.event(id).get("content").getAsString());
		assertEquals("15", server.event(id).get("industry_id").getAsString());

		// the labels come from the cache now, and every function is still offered
		SettingProjectActivity again = open(id);
		// The test waits on isShowing rather than on the dialog's class, because the latest dialog
		// is already a LabelDialog from the first screen.
		again.findViewById(R.id.industry).performClick();
		Ui.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		// the work's industry is the one highlighted
		assertEquals(Color.parseColor("#42C2B3"), ((TextView) Ui.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "教育")).getCurrentTextColor());
		Ui.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "教育").performClick();
		again.findViewById(R.id.function).performClick();
		Ui.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		// The function dialog must hold a view with the text 邀请函 somewhere in its window.
		assertNotNull(Ui.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "邀请函"));
	}

	@Test
	public void settingsPickACoverCopyEditAndDeleteTheWork() {
		StandInServer server = ServedApplication.server();
		String uid = TestUsers.signIn();
		String id = server.addEvent(uid, "type", "maka", "title", "Party", "json_url", "t101.json");
		SettingProjectActivity settings = open(id);

		settings.findViewById(R.id.thumb).performClick();
		// The cover tap starts the picture picker, with KEY_FROM telling it the settings screen
		// started it.
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(SelectPictureActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(CutImageActivity.FROM_SETTING_PROJECT, pick.getIntExtra(SelectPictureActivity.KEY_FROM, -1));

		// Copying adds a second event for the user and shows a dialog with the success text; its
		// left button is then clicked to go on.
		settings.findViewById(R.id.copyProject).performClick();
		String copied = settings.getString(R.string.maka_copy_project_success);
		Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && Ui.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), copied) != null);
		assertEquals(2, server.events(uid).size());
		ShadowDialog.getLatestDialog().findViewById(R.id.leftButton).performClick();

		// Edit finishes the settings screen and starts the editor.
		settings.findViewById(R.id.edit).performClick();
		Ui.waitFor(settings::isFinishing);
		assertEquals(EditProjectActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		// Opens the first event in the server's list and deletes it after confirming in the
		// dialog. Only the original id is left, so the first listed event was the copy.
		settings = open(server.events(uid).get(0).get("id").getAsString());
		settings.findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.leftButton).performClick();
		Ui.waitFor(settings::isFinishing);
		assertEquals(1, server.events(uid).size());
		assertEquals(id, server.events(uid).get(0).get("id").getAsString());
	}
}
