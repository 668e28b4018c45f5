package com.garlanex.app.postereditor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.Ui;
import com.garlanex.app.common.dialog.CustomAlertDialog;
import com.garlanex.app.homepage.TemplateDetailLoader;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.postereditor.ui.activity.ImageEditorActivity;
import com.garlanex.app.postereditor.ui.activity.ImageLibraryListActivity;
import com.garlanex.app.postereditor.ui.activity.PhotoSelectActivity;
import com.garlanex.app.postereditor.ui.activity.PosterEditorActivity;
import com.garlanex.app.ui.createproject.PicturesFragment;
import com.garlanex.app.view.createproject.view.MakaViewPager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Steps the poster editor tests share: open a store template in the editor, pick from the image library, crop, wait. */
final class PosterRig {

	private PosterRig() {
	}

	/** This many millis of the main looper, in rounds of 50 ms, each with 10 ms of real time. */
	static void idle(int millis) {
		Ui.rounds(millis / 50, 10);
	}

	/** The first view under root whose tag is what the predicate accepts, or null. */
	static View withTag(View root, java.util.function.Predicate<Object> tag) {
		if (tag.test(root.getTag())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withTag(((ViewGroup) root).getChildAt(i), tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Two quick taps in the middle of the view. */
	static void doubleTap(View view) {
		for (int i = 0; i < 2; i++) {
			long t = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		}
	}

	/** Picks the first picture of the first library category in the picker the editor opened, as its result. */
	static void pickFromLibrary(Activity editor, IntentForResult pick) {
		PhotoSelectActivity select = Ui.open(PhotoSelectActivity.class, pick.intent);
		((MakaViewPager) select.findViewById(R.id.vp_photo_pager)).setCurrentItem(2);
		GridView categories = pictures(select);
		Ui.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
		categories.performItemClick(null, 0, 0);
		IntentForResult library = shadowOf(select).getNextStartedActivityForResult();
		ImageLibraryListActivity list = Ui.open(ImageLibraryListActivity.class, library.intent);
		GridView images = pictures(list);
		Ui.waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() > 0);
		images.performItemClick(null, 0, 0);
		shadowOf(select).receiveResult(library.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
	}

	private static GridView pictures(FragmentActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof PicturesFragment) {
				return ((PicturesFragment) f).getMakaGridView();
			}
		}
		throw new AssertionError("no pictures");
	}

	/** Waits for the image editor the editor opens, picks the ratio button (or none for -1), finishes it and hands back its result; returns the request code. */
	static int crop(Activity editor, int ratioButton) {
		Ui.waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
		IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
		ImageEditorActivity cropper = Ui.open(ImageEditorActivity.class, crop.intent);
		idle(300);
		if (ratioButton >= 0) {
			((ViewGroup) cropper.findViewById(R.id.ll_ratio_text_layout)).getChildAt(ratioButton).performClick();
		}
		draw(cropper);
		cropper.findViewById(R.id.tv_store_toolbar_right).performClick();
		shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		return crop.requestCode;
	}

	/** The title bar's save button. */
	static void clickSave(Activity editor) {
		ArrayList<View> found = new ArrayList<>();
		editor.findViewById(R.id.title_bar_layout).findViewsWithText(found, "保存", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Waits for the editor's "buy this template" dialog and returns it. */
	static Dialog buyDialog(Activity editor) {
		String message = editor.getString(R.string.maka_template_buy_msg);
		Dialog[] buy = new Dialog[1];
		Ui.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof CustomAlertDialog && d.isShowing()
						&& message.equals(((TextView) d.findViewById(R.id.message)).getText().toString())) {
					buy[0] = d;
				}
			}
			return buy[0] != null;
		});
		return buy[0];
	}

	/** Draws the screen as the display would, into a bitmap that is returned. */
	static Bitmap draw(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Opens a store template in the poster editor the way the template detail screen does. */
	static PosterEditorActivity open(String templateId) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		final TemplateModel[] got = new TemplateModel[1];
		new TemplateDetailLoader(new TemplateDetailLoader.TemplateDataCallback() {
			public void getTemplateDataSuccess(TemplateModel m) { got[0] = m; }
			public void getTemplateDataError() { }
		}).loadDetail(templateId);
		Ui.waitFor(() -> got[0] != null);
		Activity host = Ui.open(Activity.class, null);
		PosterEditorActivity.startFromTemplate(host, got[0]);
		Intent intent = shadowOf(host).getNextStartedActivity();
		while (shadowOf(host).getNextStartedActivityForResult() != null) {
			// drop what the start left queued
		}
		PosterEditorActivity editor = Ui.open(PosterEditorActivity.class, intent);
		idle(1000);
		return editor;
	}
}
