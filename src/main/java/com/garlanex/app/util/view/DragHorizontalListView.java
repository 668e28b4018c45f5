/*
 * Connects an OnBindAdapter to MakaHorizontalListView: each hook the base class calls is forwarded
 * to the adapter, and setting an adapter asks the base class to refresh at once.
 */
package com.garlanex.app.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/**
 * A draggable row of string items whose cells are made and filled by an OnBindAdapter.
 */
public class DragHorizontalListView extends MakaHorizontalListView<String> {

	public interface OnBindAdapter {
		int getMoveSize();

		Bitmap getDragBitmap(int position, View view);

		View createView();

		void setViewData(View view, int position, String item);

		boolean getIsDrag(int position);

		int getItemCount();
	}

	private OnBindAdapter mOnBindAdapter = null;

	public DragHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBindAdapter(OnBindAdapter onBindAdapter) {
		mOnBindAdapter = onBindAdapter;
		// Every forwarder except getItemCount dereferences mOnBindAdapter, so they rely on this
		// method having run first.
		notifyDataSetChanged();
	}

	@Override
	public View createView(int position, String data) {
		// position and data are dropped here; the adapter makes one kind of cell, and setViewData
		// fills it in afterwards.
		return mOnBindAdapter.createView();
	}

	@Override
	public void setViewData(View view, int position, String data) {
		mOnBindAdapter.setViewData(view, position, data);
	}

	/** 0 until an OnBindAdapter is set. */
	@Override
	public int getItemCount() {
		return mOnBindAdapter == null ? 0 : mOnBindAdapter.getItemCount();
	}

	@Override
	public boolean getIsDrag(int pos) {
		return mOnBindAdapter.getIsDrag(pos);
	}

	@Override
	public Bitmap getDragBitmap(int pos, View v) {
		return mOnBindAdapter.getDragBitmap(pos, v);
	}

	@Override
	public int getMoveSize() {
		return mOnBindAdapter.getMoveSize();
	}
}
