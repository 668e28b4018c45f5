package com.garlanex.app.util.color;

import java.util.Random;

/**
 * Placeholder colours for images that are still loading.
 */
public class ColorPicker {

	private static final int[] COLORS = {
			0xFFF2D7D9, 0xFFD3E0EA, 0xFFE8E1D1, 0xFFD9EAD3, 0xFFE6D3EA, 0xFFF4E4C1, 0xFFD1E8E4, 0xFFE0E0E0
	};
	private static final Random RANDOM = new Random();

	public static int randomColor() {
		return COLORS[RANDOM.nextInt(COLORS.length)];
	}
}
