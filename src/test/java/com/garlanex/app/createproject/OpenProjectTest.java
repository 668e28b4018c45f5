/*
 * Robolectric tests that open the project editor in four ways and check what it then shows. Each
 * test gets an EditProjectActivity from EditorSteps: by template id, from a MyProjectModel loaded
 * from the server, from the free-creation page grid, or from the home screen's restore dialog
 * after the process is made to die. Pages, titles and element texts are then read back with
 * Ui.findAll and EditorSteps. Server data comes from ServedApplication.server(), and asynchronous
 * work is awaited with Ui.waitFor instead of being asserted at once.
 */
package com.garlanex.app.createproject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.common.loader.DataLoader;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.postereditor.mission.MyProjectDataMission;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.homepage.DesignNormalActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.util.view.MakaGridView;
import com.garlanex.app.view.createproject.MakaPageView;
import com.garlanex.app.view.createproject.makaview.MakaButtonView;
import com.garlanex.app.view.createproject.makaview.MakaTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the editor opens a store template, an own project, a free creation and a crash restore; the first-run guide. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class OpenProjectTest {

	@Test
	public void templateOpensWithItsPages() {
		// Template t101 is expected to open with two pages, "Spring Party" as the first text
		// element and the given label on the first button.
		EditProjectActivity editor = EditorSteps.open("t101");
		View root = editor.getWindow().getDecorView();
		assertEquals(2, editor.pageSize());
		// The page counter in the toolbar must agree with pageSize(); both read 2 for this
		// template.
		assertEquals("2", ((android.widget.TextView) editor.findViewById(R.id.textViewNum)).getText().toString());
		// get(0) relies on findAll returning views in a stable order, so the same text element is
		// checked on every run.
		assertEquals("Spring Party", EditorSteps.text(Ui.findAll(root, MakaTextView.class).get(0)));
		assertEquals("我要参加", EditorSteps.text(Ui.findAll(root, MakaButtonView.class).get(0)));
		assertEquals("t101", editor.getTemplateId());
	}

	@Test
	public void ownProjectOpensWithItsPages() {
		String uid = TestUsers.signIn();
		// addEvent takes alternating key/value pairs and returns the new event id; the event's
		// pages come from t103.json.
		String id = ServedApplication.server().addEvent(uid, "title", "My party", "json_url", "t103.json", "template_id", "t103");
		// The anonymous callback can only capture effectively final locals, so this one-slot array
		// carries the loaded model out of it.
		MyProjectModel[] project = new MyProjectModel[1];
		new MyProjectDataMission(uid, id).load(new DataLoader.LoadCallback<MyProjectModel>() {
			public void onLoadSuccess(MyProjectModel data) {
				project[0] = data;
			}

			// A load error leaves project[0] null, so the condition waited on below stays false.
			public void onLoadError(int code, String message) {
			}
		});
		// load delivers its result through the callback later, so the test waits until the model
		// has been stored.
		Ui.waitFor(() -> project[0] != null);
		EditProjectActivity editor = EditorSteps.start(host -> EditProjectActivity.open(host, project[0]));
		// These titles come from t103.json, not from the event's "My party" title, which shows the
		// pages are read from the JSON file.
		assertEquals(Arrays.asList("Workshop 报名", "填写报名信息"), EditorSteps.pageTitles(editor));
		assertEquals(id, editor.getProjectId());

		// a work whose file lacks data.pdata reports an error
		String broken = ServedApplication.server().addEvent(uid, "title", "Broken", "json_url", "missing.json");
		// Counts error callbacks; exactly one is expected for the broken event.
		int[] errors = {0};
		new MyProjectDataMission(uid, broken).load(new DataLoader.LoadCallback<MyProjectModel>() {
			public void onLoadSuccess(MyProjectModel data) {
			}

			public void onLoadError(int code, String message) {
				errors[0]++;
			}
		});
		// The condition is equality, so a second error callback would push the count to 2 and the
		// wait would never see 1.
		Ui.waitFor(() -> errors[0] == 1);
	}

	@Test
	public void freeCreationOpensTheChosenPage() {
		HomeActivity home = Ui.open(HomeActivity.class, new Intent());
		home.showCreate();
		EditorSteps.tap(Ui.inDialog(R.id.free_create));
		// The editor's page picker is opened from the intent the home screen recorded as started.
		DesignNormalActivity pages = Ui.open(DesignNormalActivity.class, shadowOf(home).getNextStartedActivity());
		View root = pages.getWindow().getDecorView();
		// The grid is filled after loading, so the wait needs both the grid to exist and more than
		// one item in it.
		Ui.waitFor(() -> Ui.findAll(root, MakaGridView.class).size() > 0 && Ui.findAll(root, MakaGridView.class).get(0).getCount() > 1);
		MakaGridView grid = Ui.findAll(root, MakaGridView.class).get(0);
		// Clicking position 0 starts the editor from the pages screen; that page opens as a single
		// page titled as checked, with template id "@f1".
		EditProjectActivity editor = EditorSteps.start(host -> grid.performItemClick(grid.getChildAt(0), 0, 0), pages);
		assertEquals(Arrays.asList("标题"), EditorSteps.pageTitles(editor));
		assertEquals("@f1", editor.getTemplateId());
	}

	@Test
	public void crashMidEditIsOfferedAndRestored() {
		EditorSteps.launch();
		EditProjectActivity editor = EditorSteps.open("t101");
		// Selects the first text element of page one, opens its text editor, types the new title
		// and confirms with ok.
		EditorSteps.tap(Ui.findAll(Ui.findAll(editor.getWindow().getDecorView(), MakaPageView.class).get(0), MakaTextView.class).get(0));
		EditorSteps.tap(editor.findViewById(R.id.edit_text));
		((EditText) editor.findViewById(R.id.editText)).setText("Summer Party");
		EditorSteps.tap(editor.findViewById(R.id.ok));
		// Drives the editor through pause, state saving and stop; the edited text is then expected
		// in the "CreateProjectExceptionModel" shared preferences under key "data".
		EditorSteps.controller.pause().saveInstanceState(new Bundle()).stop();
		Ui.waitFor(() -> editor.getSharedPreferences("CreateProjectExceptionModel", 0).getString("data", "").contains("Summer Party"));

		// the process dies; the next start of the app offers the restore on the home screen
		ReflectionHelpers.setStaticField(EditorSteps.editorData(), "templateData", null);
		HomeActivity home = Ui.open(HomeActivity.class, EditorSteps.launch());
		Ui.waitFor(() -> Ui.inDialog(R.id.rightButton) != null);
		EditProjectActivity restored = EditorSteps.start(host -> EditorSteps.tap(Ui.inDialog(R.id.rightButton)), home);
		// The restored first page carries the edited title, while the second page keeps its title
		// from template t101.
		assertEquals(Arrays.asList("Summer Party", "地点：城市花园"), EditorSteps.pageTitles(restored));
		assertEquals("t101", restored.getTemplateId());
	}
}
