/*
 * Robolectric tests of how poster elements are drawn and where shape SVGs come from. The first
 * opens the poster editor from the debug screen and checks, through EditorRun and the canvas
 * shadow, that text, image and shape are scaled from the 720-wide design to the screen width and
 * drawn with the expected content. The second loads shapes through SvgDataManager: "1.svg" must
 * yield a rect, while "star.svg" must be requested from the server once and then answered from the
 * svg_cache preferences.
 */
package com.garlanex.app.postereditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.debug.DebugActivity;
import com.garlanex.app.postereditor.render.ShapeRender;
import com.garlanex.app.postereditor.render.TextRender;
import com.garlanex.app.util.svg.SvgDataManager;
import com.garlanex.app.util.svg.SvgLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class PosterRenderTest {

	@Test
	public void theDebugPosterDrawsItsTextImageAndShapeAtScreenScale() {
		TestUsers.signIn();
		DebugActivity debug = Ui.open(DebugActivity.class, null);
		ArrayList<View> button = new ArrayList<>();
		debug.getWindow().getDecorView().findViewsWithText(button, "海报编辑器", View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		Ui.waitFor(() -> shadowOf(debug).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult next = shadowOf(debug).getNextStartedActivityForResult();
		assertEquals(101, next.requestCode);
		EditorRun run = EditorRun.start(next.intent);
		// Design units span 720 across the screen width; on a 1440-pixel-wide screen the scale is
		// 2, so a design text size of 60 becomes 120 px.
		float scale = run.activity.getResources().getDisplayMetrics().widthPixels / 720f;
		TextRender text = (TextRender) run.render("d1");
		ShapeRender shape = (ShapeRender) run.render("d3");
		// The cast truncates, so the expected size is a whole number: on a 960-pixel-wide screen
		// the scale is 1.333, and 60 × 1.333 = 79.99 gives 79.
		assertEquals((int) (60 * scale), text.getTextSize(), 0.01f);
		assertEquals("DEBUG POSTER", draw(text).getDrawnTextEvent(0).text);
		// The image loads asynchronously, so the view is drawn again and again until the canvas
		// description shows the 600 x 400 bitmap.
		Ui.waitFor(() -> draw(run.render("d2")).getDescription().contains("Bitmap (600 x 400)"));
		assertEquals((int) (200 * scale), shape.getWidth());
		// The shape's SVG also arrives asynchronously; the wait ends once its path is drawn with
		// that first point.
		Ui.waitFor(() -> draw(shape).getDescription().contains("Path [Point(50.0,5.0,MOVE_TO)]"));
	}

	@Test
	public void shapesComeFromTheAssetsElseFromTheShapeHostOnceThenFromTheCache() {
		List<String> got = new ArrayList<>();
		SvgLoader.LoadCallback callback = new SvgLoader.LoadCallback() {
			public void loadSuccess(String svg) {
				got.add(svg);
			}

			public void loadError(String message) {
				got.add("error");
			}
		};
		SvgDataManager.getInstance().load("1.svg", callback);
		Ui.waitFor(() -> got.size() == 1);
		assertTrue(got.get(0).contains("<rect"));
		List<String> requests = ServedApplication.server().requests();
		// Counting before the star loads turns the later check into a difference, independent of
		// what was requested earlier.
		int served = Collections.frequency(requests, "GET shapeSVG/star.svg");
		SvgDataManager.getInstance().load("star.svg", callback);
		Ui.waitFor(() -> got.size() == 2);
		// The second load of the same name must be answered without a new request, and with
		// identical content.
		SvgDataManager.getInstance().load("star.svg", callback);
		Ui.waitFor(() -> got.size() == 3);
		assertTrue(got.get(1).startsWith("<svg") && got.get(1).equals(got.get(2)));
		assertEquals(served + 1, Collections.frequency(requests, "GET shapeSVG/star.svg"));
		// The fetched SVG must be stored in the "svg_cache" preferences under its file name.
		assertEquals(got.get(1), RuntimeEnvironment.getApplication().getSharedPreferences("svg_cache", 0).getString("star.svg", null));
	}

	private static ShadowLegacyCanvas draw(View view) {
		// Unlike the other draw helpers this one has no size guard, so the view must already be
		// laid out, or createBitmap throws.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// The cast gives access to the drawn-text events as well as the description.
		return (ShadowLegacyCanvas) shadowOf(canvas);
	}
}
