/*
 * Robolectric test of the preview screen that a saved poster opens. It saves template p201's
 * poster, takes the new work's id from the server's recorded events, and opens
 * PosterPreviewActivity with the intent the editor started. It then checks the web page shown for
 * that id, the share button's handoff to PosterShareActivity with the fetched work, and that
 * tapping edit twice still starts the editor only once.
 */
package com.garlanex.app.postereditor;

import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.postereditor.model.PosterModel;
import com.garlanex.app.postereditor.ui.activity.PosterEditorActivity;
import com.garlanex.app.postereditor.ui.activity.PosterPreviewActivity;
import com.garlanex.app.store.ui.activity.PosterShareActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import android.content.Intent;

import static com.garlanex.app.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class PosterPreviewTest {

	/** Job 6: the saved poster's preview shows its share page; share fetches the work for the share screen; edit reopens it. */
	@Test
	public void savedPosterPreviewSharesAndEdits() {
		String uid = TestUsers.signIn();
		PosterEditorActivity editor = PosterRig.open("p201");
		PosterRig.clickSave(editor);
		// Saving ends by starting the preview for a result; waiting for that start means the work
		// has been posted, so events(uid) already holds it.
		waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
		String id = ServedApplication.server().events(uid).get(0).get("id").getAsString();
		PosterPreviewActivity preview = Ui.open(PosterPreviewActivity.class,
				shadowOf(editor).getNextStartedActivityForResult().intent);
		WebView page = preview.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, page.getVisibility());
		// The preview page URL is built from the server's base URL, "k/" and the work id.
		assertTrue(page.getUrl().startsWith(ServedApplication.server().baseUrl() + "k/" + id));
		assertEquals("Summer Sale Poster", ((android.widget.TextView) preview.findViewById(R.id.title)).getText().toString());

		// Draining the queue of started activities makes sure the next started activity can only
		// come from the share tap.
		while (shadowOf(preview).getNextStartedActivity() != null) {
			// forget the screens started so far
		}
		ArrayList<View> share = new ArrayList<>();
		// The share button is found by its visible text and the first match is pressed.
		preview.getWindow().getDecorView().findViewsWithText(share, "分享", View.FIND_VIEWS_WITH_TEXT);
		share.get(0).performClick();
		waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
		Intent shared = shadowOf(preview).getNextStartedActivity();
		assertEquals(PosterShareActivity.class.getName(), shared.getComponent().getClassName());
		assertEquals(id, ((MyProjectModel) shared.getParcelableExtra("data")).getId());

		preview.findViewById(R.id.use).performClick();
		preview.findViewById(R.id.use).performClick(); // tapped again before the work arrives
		// The editor starts only after the work has been fetched, so the test waits for a start
		// instead of checking at once.
		waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
		Intent edit = shadowOf(preview).getNextStartedActivity();
		assertEquals(PosterEditorActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(id, ((PosterModel) edit.getParcelableExtra("model")).getEventId());
		// Running the looper for another 500 ms gives a second, late start from the double tap
		// time to appear before the final check.
		PosterRig.idle(500);
		assertNull(shadowOf(preview).getNextStartedActivity()); // the editor opens once
	}
}
