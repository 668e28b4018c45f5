/*
 * Tests that drive the editor's bottom panels and check the result through EditorSteps.saved, the
 * JSON the editor would save. Elements are found by view class in the window or page. They are
 * tapped to open their panel, then changed through panel buttons, the shared editText field and ok
 * or right. Text, style colour and a button link are tested on t101. A form field label, form
 * colour and success message are tested on t103. Adding elements is tested on t101. Background
 * colour, a shape loaded as SVG from the server and a gallery's pictures are tested on t104. The
 * gallery's pictures are handed straight to the editor as a crop result instead of going through
 * the picker. JSON is always reached by page index and content index, so these tests rely on the
 * element order each template ships with.
 */
package com.garlanex.app.createproject;

import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.ui.createproject.CutImageActivity;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.createproject.SelectPictureActivity;
import com.garlanex.app.view.createproject.MakaPageView;
import com.garlanex.app.view.createproject.makaview.MakaButtonView;
import com.garlanex.app.view.createproject.makaview.MakaFormView;
import com.garlanex.app.view.createproject.makaview.MakaGalleryImageView;
import com.garlanex.app.view.createproject.makaview.MakaShapeView;
import com.garlanex.app.view.createproject.makaview.MakaTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: elements are edited through the bottom panels and the edits land in the project JSON. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class EditElementsTest {

	@Test
	public void textChangedAndButtonLinkSet() throws JSONException {
		EditProjectActivity editor = EditorSteps.open("t101");
		View root = editor.getWindow().getDecorView();
		// The first MakaTextView in the window is the title on page 0, which is saved as content
		// index 0.
		MakaTextView title = Ui.findAll(root, MakaTextView.class).get(0);
		EditorSteps.tap(title);
		EditorSteps.tap(editor.findViewById(R.id.edit_text));
		((EditText) editor.findViewById(R.id.editText)).setText("Summer Party");
		EditorSteps.tap(editor.findViewById(R.id.ok));
		// The view shows the new text right after ok, before anything is saved.
		assertEquals("Summer Party", EditorSteps.text(title));
		EditorSteps.tap(title);
		EditorSteps.tap(editor.findViewById(R.id.edit_style));
		// Child 3 of the colour list is tapped, and only a change away from the template colour is
		// asserted below.
		EditorSteps.tap(((ViewGroup) editor.findViewById(R.id.edit_text_style_view).findViewById(R.id.colorchooseListView)).getChildAt(3));
		EditorSteps.tap(editor.findViewById(R.id.right));

		// Page 1 holds the button, and its link field is filled from the template before any edit.
		editor.getViewPager().setCurrentItem(1);
		Ui.idle(500);
		EditorSteps.tap(Ui.findAll(root, MakaButtonView.class).get(0));
		EditorSteps.tap(editor.findViewById(R.id.button_edit_link));
		EditText link = editor.findViewById(R.id.editbutton);
		assertEquals("https://www.example.com/rsvp", link.getText().toString());
		link.setText("https://www.example.com/join");
		EditorSteps.tap(editor.findViewById(R.id.ok));

		JSONArray pages = EditorSteps.saved(editor).getJSONArray("json");
		JSONObject saved = pages.getJSONObject(0).getJSONArray("content").getJSONObject(0);
		assertTrue(saved.getString("con").contains("Summer Party"));
		// The colour is only checked not to equal #3c9a5f, so the test holds whatever colour child
		// 3 gives.
		assertFalse("#3c9a5f".equals(saved.getString("ftcolor")));
		// Fields no edit touched still come out as fadeIn and 0.5, so editing text and colour
		// keeps the element's other attributes.
		assertEquals("fadeIn", saved.getString("show"));
		assertEquals("0.5", saved.getString("delay"));
		// The button is saved as content index 1 of page 1.
		assertEquals("https://www.example.com/join", pages.getJSONObject(1).getJSONArray("content").getJSONObject(1).getString("url"));
	}

	@Test
	public void formFieldColourAndSuccessMessage() throws JSONException {
		EditProjectActivity editor = EditorSteps.open("t103");
		editor.getViewPager().setCurrentItem(1);
		Ui.idle(500);
		// The first MakaTextView inside the first MakaFormView is the label of the form's first
		// field.
		MakaTextView field = Ui.findAll(Ui.findAll(editor.getWindow().getDecorView(), MakaFormView.class).get(0), MakaTextView.class).get(0);
		assertEquals("姓名", EditorSteps.text(field));
		EditorSteps.tap(field);
		EditorSteps.tap(editor.findViewById(R.id.edit_form_text));
		((EditText) editor.findViewById(R.id.editText)).setText("手机号");
		EditorSteps.tap(editor.findViewById(R.id.ok));
		assertEquals("手机号", EditorSteps.text(field));

		EditorSteps.tap(field);
		EditorSteps.tap(editor.findViewById(R.id.edit_form_style));
		View style = editor.findViewById(R.id.edit_button_view);
		EditorSteps.tap(((ViewGroup) style.findViewById(R.id.colorchooseListView)).getChildAt(3));
		// textTextJump opens the same editText and ok input, this time for the form's success
		// message.
		EditorSteps.tap(style.findViewById(R.id.textTextJump));
		((EditText) editor.findViewById(R.id.editText)).setText("谢谢参与");
		EditorSteps.tap(editor.findViewById(R.id.ok));

		JSONObject form = EditorSteps.saved(editor).getJSONArray("json").getJSONObject(1).getJSONArray("content").getJSONObject(1);
		assertEquals("谢谢参与", form.getString("sucmsg"));
		assertFalse("#3b6fd4".equals(form.getString("formcolor")));
		// The saved field name is trimmed before comparing.
		assertEquals("手机号", form.getJSONArray("qlist").getJSONObject(0).getString("name").trim());
	}

	@Test
	public void textButtonAndPictureAdded() throws JSONException {
		EditProjectActivity editor = EditorSteps.open("t101");
		MakaPageView page = Ui.findAll(editor.getWindow().getDecorView(), MakaPageView.class).get(0);
		int texts = Ui.findAll(page, MakaTextView.class).size();
		EditorSteps.tap(editor.findViewById(R.id.add_view));
		// The popup content is read once and reused, so the second add_view tap has to show the
		// same content view.
		View panel = shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView();
		EditorSteps.tap(panel.findViewById(R.id.addTextView));
		EditorSteps.tap(editor.findViewById(R.id.add_view));
		EditorSteps.tap(panel.findViewById(R.id.addButtonView));
		// Adding one text and one button raises the MakaTextView count by two.
		assertEquals(texts + 2, Ui.findAll(page, MakaTextView.class).size());
		assertEquals(1, Ui.findAll(page, MakaButtonView.class).size());
		// Page 0 is saved with five elements once both additions are in.
		assertEquals(5, EditorSteps.saved(editor).getJSONArray("json").getJSONObject(0).getJSONArray("content").length());

		EditorSteps.tap(editor.findViewById(R.id.add_view));
		EditorSteps.tap(panel.findViewById(R.id.addImageView));
		// Adding an image opens the picker instead of placing an element right away.
		assertEquals(SelectPictureActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void galleryShapeAndBackground() throws JSONException {
		EditProjectActivity editor = EditorSteps.open("t104");
		EditorSteps.tap(editor.findViewById(R.id.edit_bg));
		View colours = editor.findViewById(R.id.edit_background_color_view).findViewById(R.id.colorChooseListView);
		// Child 5 of the background colour list is applied with right and checked only to differ
		// from #fff4f4.
		EditorSteps.tap(((ViewGroup) colours).getChildAt(5));
		EditorSteps.tap(editor.findViewById(R.id.right));
		assertFalse("#fff4f4".equals(EditorSteps.saved(editor).getJSONArray("json").getJSONObject(0).getString("bgcolor")));

		editor.getViewPager().setCurrentItem(1);
		Ui.idle(1000);
		View root = editor.getWindow().getDecorView();
		assertEquals(1, Ui.findAll(root, MakaShapeView.class).size());
		// The shape's SVG was fetched from the served application.
		assertTrue(ServedApplication.server().requests().contains("GET shapeSVG/heart.svg"));
		ImageView shape = Ui.find(Ui.find(root, MakaShapeView.class), ImageView.class);
		// The ImageView gets a PictureDrawable once that SVG has been turned into a picture.
		Ui.waitFor(() -> shape.getDrawable() instanceof PictureDrawable);
		EditorSteps.tap(Ui.findAll(root, MakaGalleryImageView.class).get(0));
		EditorSteps.tap(editor.findViewById(R.id.edit_choose_image_view).findViewById(R.id.picture_edit_change));
		Intent picker = shadowOf(editor).getNextStartedActivity();
		assertEquals(SelectPictureActivity.class.getName(), picker.getComponent().getClassName());
		// true is the default, so a missing extra fails here just as a single-picture picker
		// would.
		assertFalse(picker.getBooleanExtra(CutImageActivity.KEY_IS_ONE, true));

		ArrayList<ToCutModel> picked = new ArrayList<>();
		for (String picture : new String[]{"lib/flower-1.jpg", "lib/flower-2.jpg", "lib/city-1.jpg"}) {
			picked.add(new ToCutModel(ServedApplication.server().baseUrl() + "img/" + picture, "640", "480", new float[]{0, 0, 640, 480}));
		}
		// The picker and crop screens are skipped by delivering the list under CUT_RESULT_KEY, as
		// the editor reads a crop result.
		EditorSteps.deliver(new Intent(editor, EditProjectActivity.class).putParcelableArrayListExtra(CutImageActivity.CUT_RESULT_KEY, picked));
		// The gallery is content index 3 of page 1, and its data keeps the delivered order, so
		// city-1 is entry 2.
		JSONArray slides = EditorSteps.saved(editor).getJSONArray("json").getJSONObject(1).getJSONArray("content").getJSONObject(3).getJSONArray("data");
		assertEquals(3, slides.length());
		assertTrue(slides.getJSONObject(2).getString("picid").contains("city-1.jpg"));
	}
}
