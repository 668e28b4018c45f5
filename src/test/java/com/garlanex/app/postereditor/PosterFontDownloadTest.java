/*
 * Tests the font dialog that the poster editor shows for fonts the template uses. Poster p201 uses
 * a free font, and p203 a paid one the user doesn't own. Downloading the free font fetches its
 * file, records an order for it on the server, and after the dialog is confirmed gives text
 * element e1 a typeface. The paid font's buy button opens the font purchase screen for a result.
 * row() finds the dialog by its tag and lays its list out by hand to reach the first row.
 */
package com.garlanex.app.postereditor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.postereditor.render.TextRender;
import com.garlanex.app.postereditor.resource.ResourceManager;
import com.garlanex.app.postereditor.ui.fragment.TypefaceDownloadFragment;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.store.ui.activity.BuyFontActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class PosterFontDownloadTest {

	/**
	 * The tag under which the editor adds the font download dialog.
	 */
	private static final String DIALOG = "posterEditor_typeface_download";

	@Test
	public void aMissingFreeFontIsOfferedOrderedAndDownloaded() {
		String uid = TestUsers.signIn();
		EditorRun run = EditorRun.open("p201");
		View row = row(run);
		assertEquals("黑体", ((TextView) row.findViewById(R.id.tv_typeface_kind)).getText().toString());
		TextView download = row.findViewById(R.id.tv_typeface_button);
		assertEquals(run.activity.getString(R.string.text_download), download.getText().toString());
		download.performClick();
		// A Font carrying only its id is enough for ResourceManager to name the font's file.
		Font font = new Font();
		font.setFontIdNo("FZ001");
		Ui.waitFor(() -> ResourceManager.getFontFile(font).length() > 0);
		// The download also records an order for FZ001 on the server.
		Ui.waitFor(() -> ServedApplication.server().orders(uid).toString().contains("\"item_id\":\"FZ001\""));
		dialog(run).getView().findViewById(R.id.tv_typeface_confirm).performClick();
		Ui.waitFor(() -> dialog(run) == null);
		Ui.waitFor(() -> ((TextView) ((TextRender) run.render("e1")).getChildAt(0)).getTypeface() != null);
	}

	@Test
	public void aPaidFontNotOwnedGoesToItsPurchase() {
		TestUsers.signIn();
		EditorRun run = EditorRun.open("p203");
		TextView buy = row(run).findViewById(R.id.tv_typeface_button);
		assertEquals(run.activity.getString(R.string.maka_buy), buy.getText().toString());
		buy.performClick();
		ShadowActivity.IntentForResult next = shadowOf(run.activity).getNextStartedActivityForResult();
		assertEquals(BuyFontActivity.class.getName(), next.intent.getComponent().getClassName());
		// The mask keeps the low 16 bits, where the support library keeps the request code of a
		// start made from a fragment.
		assertEquals(4000, next.requestCode & 0xffff);
		assertEquals("FZ003", ((Font) next.intent.getParcelableExtra("fontModel")).getFontIdNo());
		// The editor fetched the template itself, which is where it learned the font.
		assertTrue(ServedApplication.server().requests().contains("GET api/v1/store_templates/p203"));
	}

	private static TypefaceDownloadFragment dialog(EditorRun run) {
		return (TypefaceDownloadFragment) run.activity.getSupportFragmentManager().findFragmentByTag(DIALOG);
	}

	private static View row(EditorRun run) {
		Ui.waitFor(() -> dialog(run) != null && dialog(run).getView() != null);
		RecyclerView list = dialog(run).getView().findViewById(R.id.rv_typeface_list);
		// The list is measured and laid out at 320 by 300 so that it creates its rows before the
		// first one is read.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 300);
		assertNotNull(list.getChildAt(0));
		return list.getChildAt(0);
	}
}
