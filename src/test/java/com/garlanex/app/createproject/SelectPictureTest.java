/*
 * Tests SelectPictureActivity both from the editor's gallery and from a plain caller activity. The
 * first test adds two library pictures to a gallery of template t104, passes them through
 * CutImageActivity, and finds them at the end of that gallery's data in the saved JSON. The second
 * checks that tapping a local photo while logged out starts LoginActivity, then that a multi-mode
 * picker already holding eight pictures takes one searched picture, uploads it to the user's
 * images, and refuses a tenth with a toast. CutImageTest.grid reads the picker's grids by index.
 */
package com.garlanex.app.createproject;

import android.Manifest;
import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.ui.createproject.CutImageActivity;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.createproject.SelectPictureActivity;
import com.garlanex.app.util.view.MakaGridView;
import com.garlanex.app.view.createproject.makaview.MakaGalleryImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: pictures are picked from the library (multi mode) and land in the editor's gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class SelectPictureTest {

	@Test
	public void twoLibraryPicturesLandInTheGallery() throws JSONException {
		CutImageTest.newUser();
		EditProjectActivity editor = EditorSteps.open("t104");
		// The gallery is on the second page; the idle lets the pager settle before it is tapped.
		editor.getViewPager().setCurrentItem(1);
		Ui.idle(1000);
		EditorSteps.tap(Ui.findAll(editor.getWindow().getDecorView(), MakaGalleryImageView.class).get(0));
		EditorSteps.tap(editor.findViewById(R.id.edit_choose_image_view).findViewById(R.id.picture_edit_change));
		SelectPictureActivity picker = Ui.open(SelectPictureActivity.class, shadowOf(editor).getNextStartedActivity());
		ViewGroup strip = picker.findViewById(R.id.ll_bottom_list);
		// Pictures already in the bottom strip; new ones are appended at indexes before and before
		// + 1.
		int before = strip.getChildCount();

		((ViewPager) picker.findViewById(R.id.viewpager)).setCurrentItem(0);
		MakaGridView categories = CutImageTest.grid(picker, 0);
		Ui.waitFor(() -> categories.getCount() >= 3);
		// Clicking the first category fills the grid at index 2, from which two pictures are
		// taken.
		categories.performItemClick(categories.getChildAt(0), 0, 0);
		MakaGridView flowers = CutImageTest.grid(picker, 2);
		Ui.waitFor(() -> flowers.getCount() >= 2);
		flowers.performItemClick(flowers.getChildAt(0), 0, 0);
		flowers.performItemClick(flowers.getChildAt(1), 1, 1);
		assertEquals(before + 2, strip.getChildCount());
		// A strip item's progress view is hidden once its picture has loaded.
		Ui.waitFor(() -> strip.getChildAt(before).findViewById(R.id.progress_image).getVisibility() == View.GONE
				&& strip.getChildAt(before + 1).findViewById(R.id.progress_image).getVisibility() == View.GONE);

		EditorSteps.tap(picker.findViewById(R.id.right));
		// The cut screen is given window focus before its right button is tapped.
		CutImageActivity cut = Ui.build(CutImageActivity.class, shadowOf(picker).getNextStartedActivity()).windowFocusChanged(true).get();
		Ui.idle(1000);
		EditorSteps.tap(cut.findViewById(R.id.right));
		// Hands the intent the cut screen started to the editor, which updates the gallery from
		// it.
		EditorSteps.deliver(shadowOf(cut).getNextStartedActivity());
		// Path into the saved data: page index 1, content item 3 (the gallery), then its data
		// array.
		JSONArray slides = EditorSteps.saved(editor).getJSONArray("json").getJSONObject(1).getJSONArray("content").getJSONObject(3).getJSONArray("data");
		assertEquals(slides.toString(), before + 2, slides.length());
		assertTrue(slides.toString(), slides.getJSONObject(before).getString("picid").contains("flower-1.jpg"));
		// New slides follow the existing ones in click order, so flower-1 comes first and flower-2
		// second.
		assertTrue(slides.getJSONObject(before + 1).getString("picid").contains("flower-2.jpg"));
	}

	@Test
	public void localPhotosNeedALoginAndSearchedPicturesAreUploadedUpToNine() throws Exception {
		CutImageTest.newUser();
		UserSession.logout();
		// Logout is followed by a wait until isLoggedIn reports false.
		Ui.waitFor(() -> !UserSession.isLoggedIn());
		CutImageTest.phonePhoto(400, 300);
		Activity caller = Ui.open(Activity.class, null);
		// Storage permission is granted so the picker can list the phone's photos.
		shadowOf(caller.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SelectPictureActivity.open(caller, 0, true, 200, 200);
		SelectPictureActivity single = Ui.open(SelectPictureActivity.class, shadowOf(caller).getNextStartedActivity());
		MakaGridView photos = CutImageTest.grid(single, 1);
		Ui.waitFor(() -> photos.getCount() > 0);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		// With nobody logged in, tapping a local photo starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(single).getNextStartedActivity().getComponent().getClassName());

		String uid = CutImageTest.newUser();
		ArrayList<ToCutModel> chosen = new ArrayList<>();
		// Eight preselected 200 x 125 pictures, each with a crop covering the whole image, leave
		// room for just one more.
		for (int i = 0; i < 8; i++) {
			chosen.add(new ToCutModel(ServedApplication.server().baseUrl() + "img/lib/city-1.jpg", "200", "125", new float[]{0, 0, 200, 125}));
		}
		SelectPictureActivity.open(caller, chosen, 200, 200);
		SelectPictureActivity multi = Ui.open(SelectPictureActivity.class, shadowOf(caller).getNextStartedActivity());
		((ViewPager) multi.findViewById(R.id.viewpager)).setCurrentItem(0);
		View library = multi.getmFragmentList().get(0).getView();
		((EditText) library.findViewById(R.id.search_edit)).setText("flower");
		EditorSteps.tap(library.findViewById(R.id.search_button));
		MakaGridView found = CutImageTest.grid(multi, 2);
		Ui.waitFor(() -> found.getCount() >= 2);
		found.performItemClick(found.getChildAt(0), 0, 0);
		ViewGroup strip = multi.findViewById(R.id.ll_bottom_list);
		// Waits for the server to hold the user's one uploaded image and for the ninth strip item,
		// index 8, to finish loading.
		Ui.waitFor(() -> ServedApplication.server().images(uid).size() == 1
				&& strip.getChildAt(8).findViewById(R.id.progress_image).getVisibility() == View.GONE);
		assertNotNull(ServedApplication.server().object(ServedApplication.server().images(uid).get(0).get("url").getAsString()));
		found.performItemClick(found.getChildAt(1), 1, 1);
		// The tenth pick is refused: the strip stays at nine and the picker shows the
		// maka_least_nine toast.
		assertEquals(9, strip.getChildCount());
		assertEquals(multi.getString(R.string.maka_least_nine), Ui.toast());
	}
}
