package com.garlanex.app.view.page;

/**
 * A pager adapter that gives each tab an icon as well as a title.
 */
public interface PageIconProvider {
	int getIconResId(int index);
}
