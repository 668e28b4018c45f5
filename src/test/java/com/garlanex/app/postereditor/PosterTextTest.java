/*
 * Robolectric tests of the poster editor's text panel, run through an EditorRun that opens a
 * poster by id and hands back its element renders. Each test signs in, opens a poster, taps one
 * text element so the panel acts on it, and then clicks panel buttons. Each change is checked
 * twice: in the element's data accessor, which holds the saved attribute, and in the TextView that
 * is the render's first child, which shows it. The font test also waits on the server reached
 * through ServedApplication for the font file and the order record.
 */
package com.garlanex.app.postereditor;

import android.graphics.Typeface;
import android.view.Gravity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.postereditor.editor.text.ColorPickerView;
import com.garlanex.app.postereditor.render.TextRender;
import com.garlanex.app.postereditor.resource.ResourceManager;
import com.garlanex.app.postereditor.utils.ColorParser;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.store.ui.activity.BuyFontActivity;
import com.garlanex.app.store.ui.activity.FontsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class PosterTextTest {

	@Test
	public void aTextsContentSizeAndColourChangeAndShow() {
		TestUsers.signIn();
		EditorRun run = EditorRun.open("p201");
		// The cast to TextRender only holds if the id names a text element; any other render type
		// throws ClassCastException here.
		TextRender text = (TextRender) run.render("e3");
		run.tap(text);
		assertEquals(View.VISIBLE, run.activity.findViewById(R.id.text_editor_layout).getVisibility());
		// The keyboard button opens the edit box filled with the element's current text, and the
		// done button writes the new text back to the element.
		run.click(R.id.btnKeyboard);
		EditText edit = run.activity.findViewById(R.id.editTextEdit);
		assertEquals("全场五折", edit.getText().toString());
		edit.setText("全场三折");
		run.click(R.id.btnTextEditDone);
		assertEquals("全场三折", EditorRun.shown(text));

		run.tap(text);
		// Only a strict increase after two plus clicks is checked, so the test does not depend on
		// the size step.
		float size = text.getTextSize();
		run.click(R.id.btnTextSizePlus);
		run.click(R.id.btnTextSizePlus);
		assertTrue(text.getTextSize() > size);

		run.click(R.id.btnTextColor);
		ColorPickerView picker = run.activity.findViewById(R.id.colorPicker);
		int before = picker.getSelectedColor();
		// A down event and an up event 50 ms later at the same point, two pixels inside the padded
		// top-left corner, make a tap. The test only needs the colour under that point to differ
		// from the one selected before.
		long t = SystemClock.uptimeMillis();
		float x = picker.getPaddingLeft() + 2, y = picker.getPaddingTop() + 2;
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		int chosen = picker.getSelectedColor();
		assertNotEquals(before, chosen);
		// The chosen colour has to reach both the ftcolor attribute, as the hex text ColorParser
		// makes from it, and the shown TextView's current colour.
		assertEquals(ColorParser.toHexString(chosen), text.getData().getAccessor().getString("ftcolor"));
		assertEquals(chosen, ((TextView) text.getChildAt(0)).getCurrentTextColor());
	}

	@Test
	public void aFreeFontFromTheListAppliesAndMoreOrPaidFontsOpenTheStore() {
		String uid = TestUsers.signIn();
		EditorRun run = EditorRun.open("p202");
		TextRender text = (TextRender) run.render("e1");
		run.tap(text);
		run.click(R.id.btnFontFamily);
		GridView fonts = run.activity.findViewById(R.id.fontList);
		// The grid fills asynchronously, and position returns -1 until a font is listed, so this
		// waits for both ids.
		Ui.waitFor(() -> position(fonts, "FZ001") >= 0 && position(fonts, "FZ002") >= 0);
		fonts.performItemClick(null, position(fonts, "FZ001"), 0);
		// fontTag is set on the element first, and the file download and typeface follow later, so
		// each is waited on separately.
		Ui.waitFor(() -> "FZ001".equals(text.getData().getAccessor().getString("fontTag")));
		Font free = (Font) fonts.getAdapter().getItem(position(fonts, "FZ001"));
		Ui.waitFor(() -> ResourceManager.getFontFile(free).exists() && ((TextView) text.getChildAt(0)).getTypeface() != null);
		assertNotEquals(Typeface.DEFAULT, ((TextView) text.getChildAt(0)).getTypeface());
		// A free font is still recorded on the server as an order for this user.
		Ui.waitFor(() -> ServedApplication.server().orders(uid).toString().contains("FZ001"));

		// Clicking FZ002 starts BuyFontActivity for a result instead of applying the font.
		fonts.performItemClick(null, position(fonts, "FZ002"), 0);
		ShadowActivity.IntentForResult buy = shadowOf(run.activity).getNextStartedActivityForResult();
		assertEquals(BuyFontActivity.class.getName(), buy.intent.getComponent().getClassName());
		assertEquals(1021, buy.requestCode);
		// The last cell, which position never examines, starts FontsActivity with the same request
		// code, 1021, that the buy screen used.
		fonts.performItemClick(null, fonts.getAdapter().getCount() - 1, 0);
		ShadowActivity.IntentForResult more = shadowOf(run.activity).getNextStartedActivityForResult();
		assertEquals(FontsActivity.class.getName(), more.intent.getComponent().getClassName());
		assertEquals(1021, more.requestCode);
	}

	@Test
	public void alignmentFollowsItsButtonAndLineHeightStopsAtTwo() {
		TestUsers.signIn();
		EditorRun run = EditorRun.open("p201");
		TextRender text = (TextRender) run.render("e1");
		run.tap(text);
		run.click(R.id.btn_text_align_right);
		assertEquals("right", text.getData().getAccessor().getString("textalign"));
		assertEquals(Gravity.RIGHT, ((TextView) text.getChildAt(0)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertTrue(run.activity.findViewById(R.id.btn_text_align_right).isSelected());
		// Eight up presses are enough to reach the limit, so the test expects the value to stop at
		// 2. One down press then gives 1.9, which shows a step of 0.1.
		for (int i = 0; i < 8; i++) {
			run.click(R.id.btn_line_height_up);
		}
		assertEquals(2f, text.getData().getAccessor().getFloatValue("lineheight"), 0.001f);
		// The label shows the clamped value with one decimal, "2.0".
		assertEquals("2.0", ((TextView) run.activity.findViewById(R.id.text_line_height)).getText().toString());
		run.click(R.id.btn_line_height_down);
		assertEquals(1.9f, text.getData().getAccessor().getFloatValue("lineheight"), 0.001f);
	}

	/**
	 * A linear scan for the Font whose id number equals fontId. It stops one short of getCount(),
	 * so the last cell is never cast or compared. It returns -1 when the adapter is still null or
	 * nothing matches; for example, it returns -1 before the list has loaded, which is what the
	 * waitFor checks rely on.
	 */
	private static int position(GridView grid, String fontId) {
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount() - 1; i++) {
			if (fontId.equals(((Font) grid.getAdapter().getItem(i)).getFontIdNo())) {
				return i;
			}
		}
		return -1;
	}
}
