/*
 * Backs a list widget with a mutable list, mapping each list row to one element or, with several
 * columns, to a horizontal LinearLayout of equal-weight cells. The mutators change the shared list
 * and call notifyDataSetChanged, so the widget asks getCount and getView again. getView reuses the
 * row handed back as convertView and creates a cell only where the row has none at that place or
 * holds a spacer there. It switches load-more off before calling the listener, so scrolling back
 * over the last row does not ask a second time.
 */
package com.garlanex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of elements. With more than one column, each row of the list holds
 * columnNum cells side by side. newView builds a cell, bindView fills it, and the load-more
 * listener is called once when the last row is shown while load-more is enabled.
 */
public abstract class DataAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> list;
    private int columnNum;
    /**
     * Starts true, so the first time the last row is shown the listener fires without a call to
     * enableLoadMore.
     */
    private boolean loadMoreEnabled = true;
    private OnLoadMoreListener loadMoreListener;

    public DataAdapter(Context context, List<T> list) {
        this(context, list, 1);
    }

    public DataAdapter(Context context, List<T> list, int columnNum) {
        this.context = context;
        // A null list becomes an empty list that the adapter owns; a list given here is kept and
        // changed in place by add, addAll and clear.
        this.list = list != null ? list : new ArrayList<T>();
        // Zero or a negative column count falls back to one column, which keeps the division in
        // getCount away from zero.
        this.columnNum = columnNum < 1 ? 1 : columnNum;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    protected abstract View newView(int position, T data);

    protected abstract void bindView(View view, int position, T data);

    public Context getContext() {
        return context;
    }

    public List<T> getList() {
        return list;
    }

    public void add(T t) {
        list.add(t);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        if (items != null) {
            list.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public T getElement(int position) {
        // Out-of-range positions give null instead of throwing, e.g. getElement(-1) or
        // getElement(size).
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    public int getElementCount() {
        return list.size();
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void enableLoadMore() {
        loadMoreEnabled = true;
    }

    public void disableLoadMore() {
        loadMoreEnabled = false;
    }

    @Override
    public int getCount() {
        // Rounds up to whole rows: 7 elements in 3 columns give (7 + 2) / 3 = 3 rows, the last
        // holding one element and two empty places.
        return (list.size() + columnNum - 1) / columnNum;
    }

    @Override
    public Object getItem(int position) {
        // With several columns a row maps to more than one element, so there is no single item to
        // return.
        return columnNum == 1 ? getElement(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The last row is position getCount() - 1; both the flag and a registered listener are
        // needed.
        if (position == getCount() - 1 && loadMoreEnabled && loadMoreListener != null) {
            // Fired once per page: the owner enables load-more again when the page has arrived.
            loadMoreEnabled = false;
            loadMoreListener.onLoadMore();
        }
        if (columnNum == 1) {
            T data = list.get(position);
            View view = convertView != null ? convertView : newView(position, data);
            bindView(view, position, data);
            return view;
        }
        // Assumes any convertView was made by this adapter in multi-column mode, so it is a
        // LinearLayout of cells.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
        }
        for (int i = 0; i < columnNum; i++) {
            // The first element of row 2 in 3 columns is index 6, and the row covers indexes 6 to
            // 8.
            int index = position * columnNum + i;
            View cell = i < row.getChildCount() ? row.getChildAt(i) : null;
            if (index >= list.size()) {
                // An empty place in the last row keeps the other cells at their width.
                if (cell == null) {
                    cell = new Spacer(context);
                    row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                // A real cell reused in an empty place is hidden rather than removed, so it can
                // show data again when the row is reused.
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            T data = list.get(index);
            // A spacer cannot show data, so it is swapped for a new cell at the same place; an
            // existing real cell is only rebound.
            if (cell == null || cell instanceof Spacer) {
                if (cell != null) {
                    row.removeViewAt(i);
                }
                cell = newView(index, data);
                row.addView(cell, i, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            cell.setVisibility(View.VISIBLE);
            bindView(cell, index, data);
        }
        return row;
    }

    /**
     * Marks the filler cells so getView can tell them from cells built by newView.
     */
    private static class Spacer extends View {
        Spacer(Context context) {
            super(context);
        }
    }
}
