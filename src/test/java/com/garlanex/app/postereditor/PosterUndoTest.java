/*
 * Tests of the poster editor's undo and redo buttons. Each change to an element is kept as one
 * step: undo restores both the saved attribute, read as a float through EditorRun.attr, and the
 * view's position. Redo reapplies the step. A new change made after an undo disables redo.
 */
package com.garlanex.app.postereditor;

import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.postereditor.render.ElementRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.garlanex.app.postereditor.EditorRun.attr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class PosterUndoTest {

	@Test
	public void undoPutsAMovedTextBackAndRedoMovesItAgain() {
		TestUsers.signIn();
		EditorRun run = EditorRun.open("p201");
		View undo = run.activity.findViewById(R.id.btn_edit_undo);
		View redo = run.activity.findViewById(R.id.btn_edit_redo);
		View group = run.activity.findViewById(R.id.editor_edit_item_group);
		// The room is the parent's height less the group's bottom margin; for example, a 760 px
		// group fits under an 800 px parent with a 40 px margin.
		int room = ((View) group.getParent()).getHeight() - ((ViewGroup.MarginLayoutParams) group.getLayoutParams()).bottomMargin;
		assertEquals(room, group.getHeight()); // the expanded buttons are not clipped
		// A freshly opened poster has no step to undo.
		assertFalse(undo.isEnabled());
		ElementRender text = run.render("e1");
		float top = attr(text, "top");
		run.tap(text);
		// The drag covers 60 px, but only a move of more than 30 is required, so the check allows
		// the stored top to change by less than the drag distance.
		run.drag(text, 0, 60);
		float moved = attr(text, "top");
		assertTrue(moved > top + 30);
		assertTrue(undo.isEnabled());
		assertFalse(redo.isEnabled());

		run.click(R.id.btn_edit_undo);
		assertEquals(top, attr(text, "top"), 0.01f);
		// Undo has to move the view itself back, within 1 px, not just change the attribute.
		assertEquals(top, text.getTop(), 1f);
		assertTrue(redo.isEnabled());
		assertFalse(undo.isEnabled());

		run.click(R.id.btn_edit_redo);
		assertEquals(moved, attr(text, "top"), 0.01f);
		assertEquals(moved, text.getTop(), 1f);
		assertTrue(undo.isEnabled());
		assertFalse(redo.isEnabled());
	}

	@Test
	public void eachKindOfChangeIsItsOwnStepAndANewChangeDropsTheRedo() {
		TestUsers.signIn();
		EditorRun run = EditorRun.open("p201");
		ElementRender text = run.render("e1");
		run.tap(text);
		float size = attr(text, "ftsize");
		// Bringing the element to the top and growing its size are two separate steps. The first
		// undo reverts only the size, leaving index at 2, and the second undo takes index back to
		// 0.
		run.click(R.id.btn_edit_top);
		run.click(R.id.btnTextSizePlus);
		assertTrue(attr(text, "ftsize") > size);
		assertEquals(2, (int) attr(text, "index"));

		run.click(R.id.btn_edit_undo);
		assertEquals(size, attr(text, "ftsize"), 0.01f);
		assertEquals(2, (int) attr(text, "index"));
		run.click(R.id.btn_edit_undo);
		assertEquals(0, (int) attr(text, "index"));
		run.click(R.id.btn_edit_redo);
		assertEquals(2, (int) attr(text, "index"));
		// Redo stays enabled because the size step is still waiting to be redone.
		assertTrue(run.activity.findViewById(R.id.btn_edit_redo).isEnabled());

		// Sending the element to the bottom is a new change, so the pending size step is dropped
		// and redo turns off.
		run.click(R.id.btn_edit_bottom);
		assertEquals(0, (int) attr(text, "index"));
		assertFalse(run.activity.findViewById(R.id.btn_edit_redo).isEnabled());
	}
}
