package com.garlanex.app.util.color;

/**
 * The same placeholder colours as ColorPicker.
 */
public class ColorUtils {

	public static int randomColor() {
		return ColorPicker.randomColor();
	}
}
