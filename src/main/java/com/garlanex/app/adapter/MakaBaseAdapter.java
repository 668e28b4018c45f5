/*
 * Base for list adapters that hold a List<T> and page in more data. getView calls the load-more
 * listener when the last item is drawn and hasMore is set. It then lets the subclass create a view
 * with newView only when none is recycled, and always fills it with bindView. addItems appends a
 * page and decides hasMore from its size, setItems swaps the list, and the clear methods empty it.
 */
package com.garlanex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Random;

public abstract class MakaBaseAdapter<T> extends BaseAdapter {
    private static final String TAG = MakaBaseAdapter.class.getSimpleName();

    /**
     * Exactly 16 entries, matching the nextInt(16) bound used here and by subclasses; changing the
     * length needs those bounds changed too.
     */
    public static final String[] COLORS = {"#E2DCC3", "#CEDBC2", "#C3CFE2",
            "#DBC6C2", "#C3DBE2", "#D6C3E2",
            "#B3C5C3", "#B3C5C3", "#B3C5C3", "#B3C5C3", "#B3C5C3", "#B3C5C3",
            "#B3C5C3", "#B3C5C3", "#B3C5C3", "#B3C5C3"};
    public static Random RANDOM = new Random();
    protected Context context;
    protected List<T> items;

    protected boolean hasMore;

    private OnLoadMoreListener loadMoreListener;

    public MakaBaseAdapter(Context context) {
        this.context = context;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public int getCount() {
        return null == items ? 0 : items.size();
    }

    public T getItem(int position) {
        // Returns null for a null list or an out-of-range position instead of throwing; getView
        // reads the list directly.
        return null == items || items.size() <= position || position < 0 ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    public View getView(int position, View view, ViewGroup parent) {
        if (hasMore && loadMoreListener != null) {
            // With 20 items, drawing position 19 fires onLoadMore, but only while hasMore is true
            // and a listener is set.
            if (position == (items.size() - 1)) {
                loadMoreListener.onLoadMore();
            }
        }

        T model = items.get(position);
        if (view == null) {
            view = newView(position, model, parent);
        }
        bindView(view, position, model);

        return view;
    }
    public void addItems(List<T> newItems) {
        if (null != newItems && newItems.size() != 0) {
            // a full page suggests more data may follow
            if (newItems.size() % 10 == 0 && newItems.size() != 0) {
                hasMore = true;
            }

            if (null == items) {
                // The first page becomes the held list itself, so later appends also grow the
                // caller's list.
                items = newItems;
            } else {
                items.addAll(newItems);
            }
            notifyDataSetChanged();
        } else {
            hasMore = false;
        }
    }

    public void setItems(List<T> newItems) {
        // Passing the list already held does nothing and skips the redraw.
        if (items != newItems) {
            if (null != items) {
                // The old list is cleared before the switch, so anyone else holding it sees it
                // empty.
                items.clear();
            }
            items = newItems;
            notifyDataSetChanged();
        }
    }
    /**
     * Empties the list without notifying; clearAllItems below also redraws.
     */
    public void clearItems(){
        if(getCount()==0){
            return;
        }
        items.clear();
    }
    public void clearAllItems(){
        if(getCount()==0){
            return;
        }
        items.clear();
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }


    public void addItem(T item) {
        // While no list has been set, the item is dropped.
        if (null != items) {
            items.add(item);
            notifyDataSetChanged();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    protected abstract View newView(int position, T model, ViewGroup parent);

    protected abstract void bindView(View view, int position, T model);

    public boolean hasMoreData() {
        return this.hasMore;
    }

    public void disableLoadMore(){this.hasMore = false;}
    public void enableLoadMore(){this.hasMore = true;}

    public static int randomColor() {
        return Color.parseColor(COLORS[RANDOM.nextInt(16)]);
    }
}
