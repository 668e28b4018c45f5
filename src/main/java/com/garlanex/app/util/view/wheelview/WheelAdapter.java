package com.garlanex.app.util.view.wheelview;

/**
 * The items of a wheel.
 */
public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);

	/** The longest item text, in characters; sets the wheel's width. */
	int getMaximumLength();

	String getCurrentId(int index);
}
