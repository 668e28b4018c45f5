/*
 * Checks that a library picture becomes the page background of poster p201. The test clicks the
 * tab tagged "bg", checks the request code the editor starts the picker with, and lets PosterRig
 * pick and crop. It then reads the page render's properties: the background type, the picture
 * path, and a placement that covers the whole page.
 */
package com.garlanex.app.postereditor;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.postereditor.model.PropertyMap;
import com.garlanex.app.postereditor.render.PageRender;
import com.garlanex.app.postereditor.ui.activity.PosterEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static com.garlanex.app.Ui.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class PosterBackgroundTest {

	/** Job 3: a library picture becomes the page background, cropped at the page's ratio. */
	@Test
	public void libraryPictureBecomesBackground() {
		TestUsers.signIn();
		PosterEditorActivity editor = PosterRig.open("p201");
		// The background tab is found by its "bg" tag.
		editor.findViewById(R.id.editor_tab_container).findViewWithTag("bg").performClick();
		IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(1011, pick.requestCode);
		PosterRig.pickFromLibrary(editor, pick);
		assertEquals(1012, PosterRig.crop(editor, -1));
		PropertyMap page = find(editor.findViewById(R.id.render_layout), PageRender.class).getData().getAccessor();
		assertEquals("picture", page.getString("bgpictype"));
		assertTrue(page.getString("bgpic").endsWith("img/lib/flower-1.jpg"));
		// cropped at the page's ratio, the picture covers the whole page
		float left = page.getFloat("bgpicleft", 1), top = page.getFloat("bgpictop", 1);
		assertTrue(left <= 0 && top <= 0.01f);
		// The right edge reaches the page width within 0.01, and the bottom edge matches the page
		// height within 0.5.
		assertTrue(left + page.getFloat("bgpicwidth", 0) >= page.getFloatAt("size.width") - 0.01f);
		assertEquals(page.getFloatAt("size.height"), top + page.getFloat("bgpicheight", 0), 0.5f);
	}
}
