/*
 * Wraps another RecyclerView adapter. When an empty view or layout id is set and the inner adapter
 * has no items, it shows a single full-width empty row instead. Otherwise every call passes
 * straight through with unchanged positions. The empty check is re-run on each call, so it follows
 * the inner count without keeping extra state.
 */
package com.garlanex.app.store.base.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.store.base.adapter.holder.BaseViewHolder;
import com.garlanex.app.store.base.layout.SpanHelper;

/**
 * empty view wrapper
 */
public class EmptyWrapperAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter innerAdapter;
    /**
     * View type of the empty row; it stays apart from LoadMoreWrapperAdapter.LOAD_MORE_TYPE, which
     * is one lower.
     */
    public static final int EMPTY_VIEW_TYPE = Integer.MAX_VALUE - 1;
    private View emptyView;
    private int emptyLayoutId;

    public EmptyWrapperAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    private boolean isEmpty() {
        // True only when an empty view or a nonzero layout id is set and the inner adapter reports
        // zero items; with neither set, an empty list simply shows no rows.
        return (emptyView != null || emptyLayoutId != 0) && innerAdapter.getItemCount() == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Decides by isEmpty rather than by viewType; a given View takes precedence over the
        // layout id.
        if (isEmpty()) {
            return emptyView != null ?
                    BaseViewHolder.createViewHolder(parent.getContext(), emptyView) :
                    BaseViewHolder.createViewHolder(parent.getContext(), parent, emptyLayoutId);
        }

        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        SpanHelper.attachSpanLookup(innerAdapter, recyclerView, new SpanHelper.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager,
                                   GridLayoutManager.SpanSizeLookup oldLookup, int position) {
                return isEmpty() ? layoutManager.getSpanCount() :
                        oldLookup != null ? oldLookup.getSpanSize(position) : 1;
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
        if (isEmpty()) {
            SpanHelper.setFullSpan(holder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isEmpty() ? EMPTY_VIEW_TYPE : innerAdapter.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty row has no data, so it is not bound.
        if (!isEmpty()) {
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Example: inner count 0 with an empty view set gives 1; inner count 3 gives 3.
        return isEmpty() ? 1 : innerAdapter.getItemCount();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setEmptyLayoutId(int emptyLayoutId) {
        this.emptyLayoutId = emptyLayoutId;
    }
}
