package com.garlanex.app.util.system;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Pictures of views and view positions.
 */
public class ViewBitmapUtil {

	/** A position in pixels. */
	public static class ViewPosition {
		public int x;
		public int y;

		public ViewPosition(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	/** The view that hears a drag started from a given view: its whole window. */
	public static class ViewWrapper {
		public final View view;

		ViewWrapper(View view) {
			this.view = view;
		}
	}

	/** The view that hears a drag started from a given view, so a drop anywhere ends the drag. */
	public static class DragHolder {
		public final View dragTarget;

		DragHolder(View dragTarget) {
			this.dragTarget = dragTarget;
		}
	}

	public static ViewWrapper getViewWrapper(View view) {
		return new ViewWrapper(view.getRootView());
	}

	public static DragHolder getDragHolder(View view) {
		return new DragHolder(view.getRootView());
	}

	/**
	 * Draws the view, at its current size, into a new bitmap. A view without size throws
	 * IllegalArgumentException.
	 */
	public static Bitmap getViewBitmap(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static Bitmap createBitmap(View view) {
		return getViewBitmap(view);
	}

	public static Bitmap captureView(View view) {
		return getViewBitmap(view);
	}

	/**
	 * Where the view's top left corner lies in the other view, both measured on screen.
	 */
	public static ViewPosition getLocationInView(View view, View other) {
		int[] viewLocation = new int[2];
		int[] otherLocation = new int[2];
		view.getLocationOnScreen(viewLocation);
		other.getLocationOnScreen(otherLocation);
		return new ViewPosition(viewLocation[0] - otherLocation[0], viewLocation[1] - otherLocation[1]);
	}

	public static ViewPosition getViewPosition(View view, View parent) {
		return getLocationInView(view, parent);
	}

	public static ViewPosition getPositionInParent(View view, View parent) {
		return getLocationInView(view, parent);
	}
}
