/*
 * Robolectric tests of selecting and editing elements on the poster canvas through EditorRun's
 * simulated taps, drags and scrolls. The first moves and resizes image e2, then waits for
 * draft.json in the poster's local project folder to catch up, converting screen units back to the
 * 720-wide design. The second changes the title's index with the layer buttons, deletes it through
 * the frame's corner and deselects by tapping blank canvas. frame finds the selection frame by its
 * content description and returns null when none is shown.
 */
package com.garlanex.app.postereditor;

import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.postereditor.editor.base.ElementTransformFrame;
import com.garlanex.app.postereditor.model.PosterModel;
import com.garlanex.app.postereditor.render.ElementRender;
import com.garlanex.app.postereditor.resource.PosterResources;
import com.garlanex.app.postereditor.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

import static com.garlanex.app.postereditor.EditorRun.attr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class PosterSelectTest {

	@Test
	public void anImageIsSelectedMovedAndScaledAndTheDraftFollows() {
		TestUsers.signIn();
		EditorRun run = EditorRun.open("p201");
		ElementRender image = run.render("e2");
		// The values are read before any edit so that the moves and the resize can be compared
		// with them.
		float left = attr(image, "left"), top = attr(image, "top"), w = attr(image, "w"), h = attr(image, "h");
		run.tap(image);
		ElementTransformFrame frame = frame(run);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(View.VISIBLE, run.activity.findViewById(R.id.image_config_layout_main).getVisibility());

		run.drag(image, 40, 30);
		// Only part of the 40 × 30 drag has to reach the data: left must grow by more than 20 and
		// top by more than 10, with the width unchanged.
		assertTrue(attr(image, "left") > left + 20 && attr(image, "top") > top + 10);
		assertEquals(w, attr(image, "w"), 0.01f);
		// left is read again so that the resize check compares with the moved position.
		left = attr(image, "left");

		// Scrolling shifts screen positions, so the frame's location is read only after it.
		run.scroll(120);
		int[] at = new int[2];
		frame.getLocationOnScreen(at);
		// Starting 26 px inside the frame's bottom-right corner grabs the handle there; dragging
		// by 30 and 24 must enlarge the element.
		run.drag(at[0] + frame.getWidth() - 26, at[1] + frame.getHeight() - 26, 30, 24);
		assertTrue(attr(image, "w") > w * 1.1f);
		// Width and height must grow by the same ratio within 0.02, and left going down shows the
		// element also grows on its left side.
		assertEquals(attr(image, "w") / w, attr(image, "h") / h, 0.02f);
		assertTrue(attr(image, "left") < left);

		PosterModel poster = run.activity.getIntent().getParcelableExtra("model");
		File draft = new File(PosterResources.getLocalProjectDir(poster), "draft.json");
		// Screen to design: on a 1080-pixel-wide screen toDesign is 720 / 1080 = 0.667, so a width
		// of 300 px is saved as 200.
		float toDesign = 720f / run.activity.getResources().getDisplayMetrics().widthPixels;
		// The draft is written after the screen changes; saved gives NaN until it holds e2, and
		// NaN never compares below 1, so the wait keeps polling.
		Ui.waitFor(() -> Math.abs(saved(draft, "w") - attr(image, "w") * toDesign) < 1);
		assertEquals(attr(image, "left") * toDesign, saved(draft, "left"), 1f);
	}

	@Test
	public void layerButtonsReorderTheCornerDeletesAndABlankTapDeselects() {
		TestUsers.signIn();
		EditorRun run = EditorRun.open("p201");
		ElementRender title = run.render("e1");
		run.tap(title);
		run.click(R.id.btn_edit_top);
		// Top moves the title to index 2 and shifts e3 down to 1; each later button is checked
		// against the index the one before left.
		assertEquals(2, (int) attr(title, "index"));
		assertEquals(1, (int) attr(run.render("e3"), "index"));
		run.click(R.id.btn_edit_down);
		assertEquals(1, (int) attr(title, "index"));
		run.click(R.id.btn_edit_bottom);
		assertEquals(0, (int) attr(title, "index"));
		run.click(R.id.btn_edit_up);
		assertEquals(1, (int) attr(title, "index"));

		ElementTransformFrame frame = frame(run);
		int[] at = new int[2];
		frame.getLocationOnScreen(at);
		// A drag of zero length starting 26 px inside the top-left corner is a tap on the frame's
		// delete corner.
		run.drag(at[0] + 26, at[1] + 26, 0, 0);
		assertFalse(run.renders().contains(title));
		// Deleting the element removes its render and also detaches the frame from its parent.
		assertNull(frame.getParent());

		ElementRender image = run.render("e2");
		run.tap(image);
		run.scroll(120);
		run.render("e3").getLocationOnScreen(at);
		// A point 10 px from the left and 30 px below e3's top is used as blank canvas; tapping
		// there must remove the selection frame.
		run.drag(10, at[1] + 30, 0, 0);
		assertNull(frame(run));
	}

	static ElementTransformFrame frame(EditorRun run) {
		ArrayList<View> finder = new ArrayList<>();
		// The frame is found by its content description, not its text, hence
		// FIND_VIEWS_WITH_CONTENT_DESCRIPTION.
		run.activity.getWindow().getDecorView().findViewsWithText(finder, "ElementEditFrame", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return finder.isEmpty() ? null : (ElementTransformFrame) finder.get(0);
	}

	/** A value of the image e2 as the draft file holds it (NaN while there is none). */
	private static float saved(File draft, String key) {
		try {
			// data.pdata.json[0].content is the element list read from the draft, searched for e2
			// below.
			JSONArray content = new JSONObject(FileUtils.readText(draft)).getJSONObject("data").getJSONObject("pdata")
					.getJSONArray("json").getJSONObject(0).getJSONArray("content");
			for (int i = 0; i < content.length(); i++) {
				if ("e2".equals(content.getJSONObject(i).optString("id"))) {
					return (float) content.getJSONObject(i).getDouble(key);
				}
			}
		} catch (Exception e) {
			// not written yet
		}
		// Reached when the file is missing, unreadable or not yet complete, or when it has no
		// element e2.
		return Float.NaN;
	}
}
