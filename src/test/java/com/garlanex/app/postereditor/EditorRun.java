/*
 * Wraps a PosterEditorActivity so tests can drive it by clicks, scrolls and drags. open() loads a
 * template's data synchronously through TemplatePayListMission and starts the editor from a blank
 * host activity the way the store does, then builds the editor from the intent that was started.
 * The constructor returns only once at least one element render exists. Each interaction waits a
 * short wall-clock time afterwards so that the work it posted can run.
 */
package com.garlanex.app.postereditor;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.Ui;
import com.garlanex.app.postereditor.render.ElementRender;
import com.garlanex.app.postereditor.render.TextRender;
import com.garlanex.app.postereditor.ui.activity.PosterEditorActivity;
import com.garlanex.app.store.data.template.TemplatePayListMission;

import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A poster editor opened on a template of the stand-in server, driven as a user would. */
final class EditorRun {

	/**
	 * Kept so that tests can move the editor through its lifecycle.
	 */
	final ActivityController<PosterEditorActivity> controller;
	final PosterEditorActivity activity;

	private EditorRun(Intent intent) {
		controller = Ui.build(PosterEditorActivity.class, intent);
		activity = controller.get();
		Ui.waitFor(() -> renders().size() > 0);
	}

	/** Opens the template the way the store's "use" button does. */
	static EditorRun open(String templateId) {
		Activity store = Ui.open(Activity.class, null);
		// loadDataSync blocks, so the template data is complete before the editor is started.
		PosterEditorActivity.startFromTemplate(store, new TemplatePayListMission(templateId).loadDataSync().getData());
		return start(shadowOf(store).getNextStartedActivity());
	}

	static EditorRun start(Intent intent) {
		return new EditorRun(intent);
	}

	static void idle(long millis) {
		// The condition turns true only once the given wall-clock time has passed, so the wait
		// lasts at least that long.
		long end = System.currentTimeMillis() + millis;
		Ui.waitFor(() -> System.currentTimeMillis() >= end);
	}

	List<ElementRender> renders() {
		return Ui.findAll(activity.findViewById(R.id.render_layout), ElementRender.class);
	}

	ElementRender render(String id) {
		for (ElementRender r : renders()) {
			// Elements are matched by their "id" attribute; an id with no match fails the test.
			if (id.equals(r.getData().getAccessor().getString("id"))) {
				return r;
			}
		}
		throw new AssertionError("no element " + id);
	}

	static float attr(ElementRender render, String key) {
		return render.getData().getAccessor().getFloatValue(key);
	}

	static String shown(TextRender render) {
		// The shown text is the first child's TextView.
		return ((android.widget.TextView) render.getChildAt(0)).getText().toString();
	}

	void click(int id) {
		tap(activity.findViewById(id));
	}

	void tap(View view) {
		Ui.click(view);
		idle(300);
	}

	void scroll(int dy) {
		activity.findViewById(R.id.scrollView).scrollBy(0, dy);
		idle(50);
	}

	/** A one-finger drag on the screen from (x, y) by (dx, dy), in steps, as the window gets it. */
	void drag(float x, float y, float dx, float dy) {
		View window = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle(50);
	}

	/** Drags the middle of a view. */
	void drag(View view, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// The view's centre in screen coordinates, since the event is dispatched to the window's
		// decor view.
		drag(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, dx, dy);
	}
}
