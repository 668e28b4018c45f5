/*
 * Tests undo and redo on the first page of template t101. images lists the image views of the page
 * now shown and content counts the items of the first page in the saved JSON, so each step is
 * checked both on screen and in the saved data. The second test edits the first text element twice
 * and steps back past the start.
 */
package com.garlanex.app.createproject;

import android.view.View;
import android.widget.EditText;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.view.createproject.makaview.MakaImageView;
import com.garlanex.app.view.createproject.makaview.MakaTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Job 4: undo and redo of the steps on a page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class UndoRedoTest {

	@Test
	public void deletedElementComesBackOnUndoAndGoesOnRedo() {
		EditProjectActivity editor = EditorSteps.open("t101");
		EditorSteps.tap(images(editor).get(0));
		EditorSteps.tap(editor.findViewById(R.id.edit_choose_image_view).findViewById(R.id.picture_edit_delete));
		assertEquals(0, images(editor).size());
		// Template t101's first page has three content items, so deleting its image leaves two.
		assertEquals(2, content(editor));

		EditorSteps.tap(editor.findViewById(R.id.undo));
		assertEquals(1, images(editor).size());
		assertEquals(3, content(editor));

		EditorSteps.tap(editor.findViewById(R.id.redo));
		assertEquals(0, images(editor).size());
		assertEquals(2, content(editor));
	}

	@Test
	public void undoStepsBackThroughTextEditsAndStopsAtTheStart() {
		EditProjectActivity editor = EditorSteps.open("t101");
		// Undo with nothing done yet must leave the page titles unchanged.
		EditorSteps.tap(editor.findViewById(R.id.undo));
		assertEquals(Arrays.asList("Spring Party", "地点：城市花园"), EditorSteps.pageTitles(editor));
		for (String text : new String[]{"One", "Two"}) {
			EditorSteps.tap(Ui.findAll(page(editor), MakaTextView.class).get(0));
			EditorSteps.tap(editor.findViewById(R.id.edit_text));
			((EditText) editor.findViewById(R.id.editText)).setText(text);
			EditorSteps.tap(editor.findViewById(R.id.ok));
		}
		EditorSteps.tap(editor.findViewById(R.id.undo));
		assertEquals("One", EditorSteps.text(Ui.findAll(page(editor), MakaTextView.class).get(0)));
		// The first of these undoes the "One" edit; the second has nothing left and must stay at
		// "Spring Party".
		EditorSteps.tap(editor.findViewById(R.id.undo));
		EditorSteps.tap(editor.findViewById(R.id.undo));
		assertEquals("Spring Party", EditorSteps.text(Ui.findAll(page(editor), MakaTextView.class).get(0)));
		// Redo after the undos brings back the first edit, "One".
		EditorSteps.tap(editor.findViewById(R.id.redo));
		assertEquals("One", EditorSteps.text(Ui.findAll(page(editor), MakaTextView.class).get(0)));
	}

	private static View page(EditProjectActivity editor) {
		return editor.getMakaProjectShowView().getNowPageView();
	}

	private static java.util.List<MakaImageView> images(EditProjectActivity editor) {
		return Ui.findAll(page(editor), MakaImageView.class);
	}

	private static int content(EditProjectActivity editor) {
		return EditorSteps.saved(editor).optJSONArray("json").optJSONObject(0).optJSONArray("content").length();
	}
}
