package com.garlanex.app.postereditor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.dialog.CustomAlertDialog;
import com.garlanex.app.homepage.TemplateDetailLoader;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.postereditor.ui.activity.ImageEditorActivity;
import com.garlanex.app.postereditor.ui.activity.ImageLibraryListActivity;
import com.garlanex.app.postereditor.ui.activity.PhotoSelectActivity;
import com.garlanex.app.postereditor.ui.activity.PosterEditorActivity;
import com.garlanex.app.ui.createproject.PicturesFragment;
import com.garlanex.app.view.createproject.view.MakaViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the poster editor tests share: open a store template in the editor, pick from the image library, crop, wait. */
final class PosterRig {

	private PosterRig() {
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	static void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!condition.getAsBoolean() && System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	static void idle(int millis) {
		long[] n = {0};
		waitFor(() -> n[0]++ >= millis / 50);
	}

	/** The first view of the type under root, depth first. */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Every view of the type under root, in drawing order. */
	static <T extends View> void collect(View root, Class<T> type, List<T> into) {
		if (type.isInstance(root)) {
			into.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				collect(((ViewGroup) root).getChildAt(i), type, into);
			}
		}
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
		PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class, pick.intent).setup().get();
		((MakaViewPager) select.findViewById(R.id.vp_photo_pager)).setCurrentItem(2);
		GridView categories = pictures(select);
		waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
		categories.performItemClick(null, 0, 0);
		IntentForResult library = shadowOf(select).getNextStartedActivityForResult();
		ImageLibraryListActivity list = Robolectric.buildActivity(ImageLibraryListActivity.class, library.intent).setup().get();
		GridView images = pictures(list);
		waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() > 0);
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
		waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
		IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
		ImageEditorActivity cropper = Robolectric.buildActivity(ImageEditorActivity.class, crop.intent).setup().get();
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
		waitFor(() -> {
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
		waitFor(() -> got[0] != null);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PosterEditorActivity.startFromTemplate(host, got[0]);
		Intent intent = shadowOf(host).getNextStartedActivity();
		while (shadowOf(host).getNextStartedActivityForResult() != null) {
			// drop what the start left queued
		}
		PosterEditorActivity editor = Robolectric.buildActivity(PosterEditorActivity.class, intent).setup().get();
		idle(1000);
		return editor;
	}
}
