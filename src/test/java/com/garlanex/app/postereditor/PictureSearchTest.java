/*
 * Tests the picture picker's search. A blank host activity opens SelectPictureActivity, and the
 * test takes the library fragment, which is the first one. A word with no match must give the
 * no-result toast and an empty result fragment. "flower" must then fill that same result fragment
 * with the three flower pictures. The result fragment is the last one the picker's fragment
 * manager holds.
 */
package com.garlanex.app.postereditor;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.model.createproject.PictureModel;
import com.garlanex.app.ui.createproject.PicturesFragment;
import com.garlanex.app.ui.createproject.SelectPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.garlanex.app.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class PictureSearchTest {

	/** Job 7: the H5 picture picker's search finds the server's pictures named by the word, and none for a word without a match. */
	@Test
	public void searchFindsMatchingPictures() {
		TestUsers.signIn();
		Activity host = Ui.open(Activity.class, null);
		SelectPictureActivity.open(host);
		SelectPictureActivity picker = Ui.open(SelectPictureActivity.class,
				shadowOf(host).getNextStartedActivity());
		PicturesFragment library = (PicturesFragment) picker.getSupportFragmentManager().getFragments().get(0);
		EditText box = library.getView().findViewById(R.id.search_edit);

		box.setText("zebra");
		library.getView().findViewById(R.id.search_button).performClick();
		String none = picker.getString(R.string.maka_search_result_null);
		waitFor(() -> none.equals(Ui.toast()));
		// The search adds its results fragment last. The same instance is read again after the
		// second search.
		PicturesFragment results = (PicturesFragment) fragments(picker).get(fragments(picker).size() - 1);
		assertEquals(0, results.getPictures().size());

		box.setText("flower");
		library.getView().findViewById(R.id.search_button).performClick();
		waitFor(() -> results.getPictures().size() > 0);
		// The adapter's item count is checked as well as the fragment's list, so both hold all
		// three matches.
		assertEquals(3, results.getmPictureAdapter().getItems().size());
		for (PictureModel found : results.getPictures()) {
			assertTrue(found.getmThumb(), found.getmThumb().matches(".*/img/lib/flower-[123]\\.jpg"));
		}
	}

	private static List<Fragment> fragments(SelectPictureActivity picker) {
		return picker.getSupportFragmentManager().getFragments();
	}
}
