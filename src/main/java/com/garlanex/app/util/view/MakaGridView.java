package com.garlanex.app.util.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header and footer views that each take a whole row. setAdapter wraps the given
 * adapter; getOriginalAdapter gives it back. Item positions count the header rows: with 2 columns
 * and one header, the first item is at position 2; an item click listener is handed the item's own
 * position (0 there), as its callers index their adapter's items with it.
 */
public class MakaGridView extends GridView {

	private final List<View> mHeaderViews = new ArrayList<View>();
	private final List<View> mFooterViews = new ArrayList<View>();
	private ListAdapter mOriginalAdapter = null;
	private HeaderFooterAdapter mWrapperAdapter = null;

	public MakaGridView(Context context) {
		super(context);
	}

	public MakaGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MakaGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void addHeaderView(View view) {
		mHeaderViews.add(view);
		notifyWrapper();
	}

	public void addFooterView(View view) {
		mFooterViews.add(view);
		notifyWrapper();
	}

	public boolean removeFooterView(View view) {
		boolean removed = mFooterViews.remove(view);
		notifyWrapper();
		return removed;
	}

	public int getHeaderViewCount() {
		return mHeaderViews.size();
	}

	public int getFooterViewCount() {
		return mFooterViews.size();
	}

	private void notifyWrapper() {
		if (mWrapperAdapter != null) {
			mWrapperAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mWrapperAdapter != null) {
			mWrapperAdapter.release();
		}
		mOriginalAdapter = adapter;
		mWrapperAdapter = adapter == null ? null : new HeaderFooterAdapter(adapter);
		super.setAdapter(mWrapperAdapter);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, view, position - mHeaderViews.size() * columns(), id);
			}
		});
	}

	/** The adapter given to setAdapter, without the header and footer cells. */
	public ListAdapter getOriginalAdapter() {
		return mOriginalAdapter;
	}

	private int columns() {
		int columns = getNumColumns();
		return columns > 0 ? columns : 1;
	}

	/** Holds a header or footer and takes the grid's full inner width, whatever its column. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MakaGridView.this.getMeasuredWidth() - MakaGridView.this.getPaddingLeft()
					- MakaGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * An empty, unseen cell. It is as high as the cells before it in its row, because the grid
	 * places the next row under the last cell of a row.
	 */
	private static class RowFiller extends View {
		private final int column;

		RowFiller(Context context, int column) {
			super(context);
			this.column = column;
			setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			if (getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) getParent();
				int index = parent.indexOfChild(this);
				for (int i = Math.max(0, index - column); i < index; i++) {
					height = Math.max(height, parent.getChildAt(i).getMeasuredHeight());
				}
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	private class HeaderFooterAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		HeaderFooterAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(mObserver);
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		private int headerCells() {
			return mHeaderViews.size() * columns();
		}

		/** the items plus the empty cells that fill their last row */
		private int itemCells() {
			int count = mAdapter.getCount();
			int columns = columns();
			return (count + columns - 1) / columns * columns;
		}

		@Override
		public int getCount() {
			return headerCells() + itemCells() + mFooterViews.size() * columns();
		}

		private int itemPosition(int position) {
			return position - headerCells();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int item = itemPosition(position);
			return item >= 0 && item < mAdapter.getCount() && mAdapter.isEnabled(item);
		}

		@Override
		public Object getItem(int position) {
			int item = itemPosition(position);
			return item >= 0 && item < mAdapter.getCount() ? mAdapter.getItem(item) : null;
		}

		@Override
		public long getItemId(int position) {
			int item = itemPosition(position);
			return item >= 0 && item < mAdapter.getCount() ? mAdapter.getItemId(item) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int item = itemPosition(position);
			if (item >= 0 && item < mAdapter.getCount()) {
				return mAdapter.getItemViewType(item);
			}
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int columns = columns();
			int item = itemPosition(position);
			if (item < 0) {
				return fixedCell(mHeaderViews.get(position / columns), position % columns, parent);
			}
			if (item < mAdapter.getCount()) {
				return mAdapter.getView(item, convertView, parent);
			}
			if (item < itemCells()) {
				return new RowFiller(parent.getContext(), item % columns);
			}
			int footer = (item - itemCells()) / columns;
			return fixedCell(mFooterViews.get(footer), (item - itemCells()) % columns, parent);
		}

		/**
		 * The first cell of a header or footer row holds the view at full width; the other cells
		 * of the row stay empty, as high as the view.
		 */
		private View fixedCell(View view, int column, ViewGroup parent) {
			if (column == 0) {
				ViewGroup oldParent = (ViewGroup) view.getParent();
				if (oldParent instanceof FullWidthLayout) {
					return oldParent;
				}
				if (oldParent != null) {
					oldParent.removeView(view);
				}
				FullWidthLayout holder = new FullWidthLayout(parent.getContext());
				holder.addView(view);
				return holder;
			}
			return new RowFiller(parent.getContext(), column);
		}
	}
}
