/*
 * Builds drawables in code: a solid-colour rounded rectangle, and a selector that swaps between
 * two drawables while a view is pressed.
 */
package com.garlanex.app.util.system;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {

	public static Drawable createRoundedDrawable(int color, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);

		return drawable;
	}

	public static StateListDrawable createPressedStateDrawable(Drawable pressed, Drawable normal) {
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so the pressed entry must come
		// before the empty set, which matches every state.
		drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
		drawable.addState(new int[]{}, normal);

		return drawable;
	}
}
