package com.garlanex.app.util.view;

import android.view.View;

import java.util.List;

/**
 * A list view that builds its rows itself from a list of items.
 */
public interface ListViewInterface<T> {
	void setAdapter(List<T> list);

	View createView(int position, T data);

	void setViewData(View view, int position, T data);

	int getItemCount();
}
