/*
 * Robolectric tests for replacing the poster page with a layout chosen in the store, and for
 * undoing and redoing that change. Both tests open a template in the editor and read the first
 * element's text through firstText, which tells which layout is shown. They switch layouts through
 * changeLayout, which walks the template tab, a confirmation dialog and the StoreActivity picker
 * before handing the picker's result back to the editor. The second test also checks that undo
 * brings back the old layout's paid gate, so saving asks to buy instead of posting a work.
 */
package com.garlanex.app.postereditor;

import android.app.Activity;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.postereditor.render.PageRender;
import com.garlanex.app.postereditor.ui.activity.PosterEditorActivity;
import com.garlanex.app.store.ui.activity.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import static com.garlanex.app.Ui.find;
import static com.garlanex.app.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class PosterLayoutTest {

	/** Job 4: a layout picked in the store replaces the page; undo puts the old one back. */
	@Test
	public void layoutChangeAppliesAndUndoes() {
		TestUsers.signIn();
		PosterEditorActivity editor = PosterRig.open("p201");
		assertEquals("SUMMER SALE", firstText(editor));
		changeLayout(editor, "p202");
		// The layout is applied asynchronously; waiting for the text to differ proves the new page
		// is in place before its text is captured for the redo check.
		waitFor(() -> !"SUMMER SALE".equals(firstText(editor)));
		String changed = firstText(editor);
		editor.findViewById(R.id.btn_edit_undo).performClick();
		waitFor(() -> "SUMMER SALE".equals(firstText(editor)));
		editor.findViewById(R.id.btn_edit_redo).performClick();
		waitFor(() -> changed.equals(firstText(editor)));
	}

	/** Undoing a layout change also restores the old layout's paid gate (price, lease). */
	@Test
	public void undoRestoresPaidGate() {
		String uid = TestUsers.signIn();
		// With poster membership on, the leasable p202 would be free; the test needs undo to
		// restore p203's gate, which membership does not open.
		ServedApplication.server().setMembership(uid, "enable_poster", "1");
		PosterEditorActivity editor = PosterRig.open("p203"); // paid, not leasable
		String before = firstText(editor);
		changeLayout(editor, "p202"); // paid, leasable: free to a member
		waitFor(() -> !before.equals(firstText(editor)));
		editor.findViewById(R.id.btn_edit_undo).performClick();
		waitFor(() -> before.equals(firstText(editor)));
		PosterRig.clickSave(editor);
		// The buy prompt appearing at all shows that the old layout's gate is back in force.
		PosterRig.buyDialog(editor);
		// No work was posted, so the save stopped at the gate instead of treating the poster as
		// covered by membership.
		assertFalse(ServedApplication.server().requests().contains("POST api/v1/users/" + uid + "/events"));
	}

	/** Picks a layout in the store the template tab opens. */
	private static void changeLayout(Activity editor, String templateId) {
		editor.findViewById(R.id.editor_tab_container).findViewWithTag("template").performClick();
		// The template tab first shows a dialog; button2 confirms it, and only then does the
		// editor start the store for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		IntentForResult store = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(1031, store.requestCode);
		StoreActivity picker = Ui.open(StoreActivity.class, store.intent);
		// Store items carry their TemplateModel as the view tag, so the wanted layout is found by
		// its id through the tag search.
		Predicate<Object> item = t -> t instanceof TemplateModel && templateId.equals(((TemplateModel) t).getId());
		// The store fills its list asynchronously, so the search repeats until the item view
		// exists.
		waitFor(() -> PosterRig.withTag(picker.getWindow().getDecorView(), item) != null);
		PosterRig.withTag(picker.getWindow().getDecorView(), item).performClick();
		// Robolectric does not route results between activities, so the picker's result intent is
		// fed to the editor by hand, under the store's own request.
		shadowOf(editor).receiveResult(store.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	private static String firstText(Activity editor) {
		PageRender page = find(editor.findViewById(R.id.render_layout), PageRender.class);
		// Returns null before the page render exists, so callers can poll with waitFor; otherwise
		// it reads the "con" value of the page's first child.
		return page == null ? null : page.getData().getChildren().get(0).getAccessor().getString("con");
	}
}
