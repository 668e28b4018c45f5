/*
 * Robolectric test that drives the poster editor through replacing a picture element with a
 * library image. It opens template p201 through PosterRig, selects the ImageRender, double-taps
 * its transform frame to start the picker, walks the library picker and the cropper, then checks
 * both the element's data and what the view draws. drawnSource turns a view's drawing into text,
 * so the test can wait until the drawn picture changes.
 */
package com.garlanex.app.postereditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.postereditor.editor.base.ElementTransformFrame;
import com.garlanex.app.postereditor.model.PropertyMap;
import com.garlanex.app.postereditor.render.ImageRender;
import com.garlanex.app.postereditor.ui.activity.PosterEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static com.garlanex.app.Ui.find;
import static com.garlanex.app.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class PosterImageTest {

	/** Job 1: a library image replaces the poster's picture, cropped 1:1 as chosen in the image editor. */
	@Test
	public void libraryImageReplacesPicture() {
		TestUsers.signIn();
		PosterEditorActivity editor = PosterRig.open("p201");
		ImageRender picture = find(editor.findViewById(R.id.render_layout), ImageRender.class);
		// The picture loads asynchronously, so the test waits until the view draws something
		// before recording it as the baseline.
		waitFor(() -> !drawnSource(picture).isEmpty());
		String before = drawnSource(picture);
		picture.performClick();
		// The click selects the element and shows its transform frame; the double tap on that
		// frame is what starts the picker whose request code is checked next.
		PosterRig.doubleTap(find(editor.findViewById(R.id.render_layout), ElementTransformFrame.class));
		IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(1003, pick.requestCode);
		PosterRig.pickFromLibrary(editor, pick);
		assertEquals(1004, PosterRig.crop(editor, 1)); // 1:1
		PropertyMap element = picture.getData().getAccessor();
		assertEquals("/img/lib/flower-1.jpg", element.getString("picid"));
		// A 1:1 crop must leave the element square, so width and height have to match within half
		// a unit.
		assertEquals(element.getFloat("w", 0), element.getFloat("h", 0), 0.5f);
		assertTrue(element.getFloat("cropData.width", 0) > 0);
		// The view redraws asynchronously after the data changes, so the test waits until the
		// drawn source differs from the baseline.
		waitFor(() -> !drawnSource(picture).equals(before));
	}

	/** What the view draws its picture from, e.g. "Bitmap (64 x 64)". */
	private static String drawnSource(View view) {
		// Math.max(1, ...) keeps the bitmap size valid when the view has not been laid out yet,
		// since createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		String drawn = shadowOf(canvas).getDescription();
		// The canvas shadow's description lists the drawing calls; dropping everything up to the
		// first newline and the trailing " at ..." part leaves only the source, e.g. "Bitmap (64 x
		// 64)".
		return drawn.substring(drawn.indexOf('\n') + 1).replaceFirst(" at .*", "");
	}
}
