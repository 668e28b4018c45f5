/*
 * Wraps an inner adapter with header rows before its items and footer rows after them; each header
 * or footer is a fixed View that is shown but never bound. Positions run headers, then inner
 * items, then footers, and inner positions are shifted by the header count when forwarded. Each
 * extra View is kept in a key-sorted sparse array under its own view type key. onCreateViewHolder
 * uses that key to find the View, and the grid span lookup uses it to make the row full width.
 */
package com.garlanex.app.store.base.adapter;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.store.base.adapter.holder.BaseViewHolder;
import com.garlanex.app.store.base.layout.SpanHelper;

/**
 * adding HeaderView or FooterView for inner adapter
 */
public class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The key ranges keep header, footer and fixed-footer types apart. Sparse arrays sort by key,
     * so the fixed footer (300000) comes after every ordinary footer (200000 + n).
     */
    private static final int HEADER_KEY_BASE = 100000;
    private static final int FOOTER_KEY_BASE = 200000;
    private static final int FIXED_FOOTER_KEY = 300000;

    private RecyclerView.Adapter innerAdapter;
    private SparseArrayCompat<View> headerViews;
    private SparseArrayCompat<View> footerViews;

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        headerViews = new SparseArrayCompat<>();
        footerViews = new SparseArrayCompat<>();
        innerAdapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // A view type that matches a stored key means a header or footer row; any other type
        // belongs to the inner adapter.
        if (headerViews.get(viewType) != null) {
            System.out.println("####mHeaderViews return");
            holder = BaseViewHolder.createViewHolder(parent.getContext(), headerViews.get(viewType));
            return holder;
        } else if (footerViews.get(viewType) != null) {
            System.out.println("####mFootViews return");
            holder = BaseViewHolder.createViewHolder(parent.getContext(), footerViews.get(viewType));
            return holder;
        }
        System.out.println("####mInnerAdapter return");
        holder =  innerAdapter.onCreateViewHolder(parent, viewType);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 headers, 5 items and 1 footer: position 0 gives key 100000, position 7
        // gives footer index 7-2-5 = 0, and position 3 gives the inner type of item 1.
        return isHeaderPosition(position) ? headerViews.keyAt(position) :
                isFooterPosition(position) ? footerViews.keyAt(position - getHeadersCount() - getRealItemCount()) :
                innerAdapter.getItemViewType(position-getHeadersCount());
    }

    // inner adapter item count
    public int getRealItemCount() {
        return innerAdapter.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder , int position) {
        // Headers and footers are prebuilt Views, so there is nothing to bind.
        if (isHeaderPosition(position)
                || isFooterPosition(position)) {
            return;
        }
        innerAdapter.onBindViewHolder(holder,position - getHeadersCount());
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + getFootersCount() + getRealItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        SpanHelper.attachSpanLookup(innerAdapter, recyclerView, new SpanHelper.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager,
                                   GridLayoutManager.SpanSizeLookup oldLookup, int position) {
                // Rows whose type is a header or footer key span every column; inner rows keep the
                // inner adapter's own sizing, or 1 if it has none.
                int viewType = getItemViewType(position);
                if (headerViews.get(viewType) != null) {
                    return layoutManager.getSpanCount();
                } else if (footerViews.get(viewType) != null) {
                    return layoutManager.getSpanCount();
                }
                return oldLookup != null ? oldLookup.getSpanSize(position) : 1;
            }
        });

    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        if (isHeaderPosition(position)
                || isFooterPosition(position)) {
            SpanHelper.setFullSpan(holder);
        }
    }

    // whether the position lies in the header range
    private boolean isHeaderPosition(int position) {
        return position < getHeadersCount();
    }

    // whether the position lies in the footer range
    private boolean isFooterPosition(int position) {
        return position >= getHeadersCount() + getRealItemCount();
    }

    public void addHeaderView(View view) {
        // The key is the base plus the current count, so headers keep the order in which they were
        // added; nothing here removes a header, which keeps keys from colliding.
        headerViews.put(headerViews.size() + HEADER_KEY_BASE,view);
    }

    public void addFooterView(View view) {
        footerViews.put(footerViews.size() + FOOTER_KEY_BASE,view);
        moveFooterToEnd();
    }

    public void addFixedFooterView(View view) {
        footerViews.put(FIXED_FOOTER_KEY,view);
    }

    // removes and re-puts the footer stored under the first footer key
    private void moveFooterToEnd() {
        View footerView = footerViews.get(FOOTER_KEY_BASE);
        if (footerView != null) {
            footerViews.remove(FOOTER_KEY_BASE);
            footerViews.put(FOOTER_KEY_BASE, footerView);
        }
    }

    // head count
    public int getHeadersCount() {
        return headerViews.size();
    }

    // foot count
    public int getFootersCount() {
        return footerViews.size();
    }

}
