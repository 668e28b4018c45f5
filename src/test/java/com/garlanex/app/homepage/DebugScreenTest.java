/*
 * Taps each of the thirteen buttons of DebugActivity in turn and checks what each one opens. Every
 * expected entry is read by prefix: "dialog:" plus a view id means a shown dialog holding that
 * view, a leading "." means the class Screens.nextStarted reports, and any other entry is a
 * fragment tag that must match the found fragment's simple class name.
 */
package com.garlanex.app.homepage;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.debug.DebugActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class DebugScreenTest {

	@Test
	public void eachOfTheThirteenButtonsOpensItsScreenOrDialog() {
		TestUsers.signIn();
		Ui.clearStarted();
		DebugActivity.launch(Ui.open(Activity.class, null));
		DebugActivity debug = Ui.open(DebugActivity.class, Ui.nextStarted());
		// The buttons sit in the first child of the first child of the content view.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) debug.findViewById(android.R.id.content)).getChildAt(0);
		buttons = (ViewGroup) buttons.getChildAt(0);
		// Entries are in button order; the count check below requires exactly one per button.
		String[] opens = {"dialog:" + R.id.formalId, ".postereditor.ui.activity.PosterEditorActivity", "TypefaceDownloadFragment",
				".postereditor.ui.activity.PhotoSelectActivity", ".store.ui.activity.PosterShareActivity", "WorksDialogFragment",
				".login.LoginActivity", ".store.ui.activity.FontsActivity", ".store.ui.activity.TemplateDetailActivity",
				".designer.ui.DesignerHomeV3Activity", ".store.ui.activity.BuyTemplateActivity", ".ui.homepage.WebViewActivity",
				"CommonShareFragment"};
		assertEquals(opens.length, buttons.getChildCount());
		for (int i = 0; i < opens.length; i++) {
			// Clearing before each tap keeps the check to the screen this tap started.
			Ui.clearStarted();
			Screens.tap(buttons.getChildAt(i));
			String expected = opens[i];
			if (expected.startsWith("dialog:")) {
				// substring(7) drops the seven characters of "dialog:", e.g. "dialog:123" gives id
				// 123.
				assertNotNull(Ui.inDialog(Integer.parseInt(expected.substring(7))));
			} else if (expected.startsWith(".")) {
				Ui.waitFor(() -> expected.equals(Screens.nextStarted()));
			} else {
				Fragment shown = debug.getSupportFragmentManager().findFragmentByTag(expected);
				assertEquals(expected, shown.getClass().getSimpleName());
			}
		}
	}
}
