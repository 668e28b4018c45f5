/*
 * Appends one extra row after the inner adapter's items once a load-more View or layout id is set,
 * and treats the binding of that row as the signal to ask for more data. Every other position is
 * forwarded unchanged to the inner adapter. The setters return the adapter, so configuration can
 * be chained before it is attached.
 */
package com.garlanex.app.store.base.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.store.base.adapter.holder.BaseViewHolder;
import com.garlanex.app.store.base.layout.SpanHelper;

/**
 * default load more wrapper
 */
public class LoadMoreWrapperAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int LOAD_MORE_TYPE = Integer.MAX_VALUE - 2;
    private RecyclerView.Adapter innerAdapter;
    private View loadMoreView;
    private int loadMoreLayoutId;
    private LoadMoreListener loadMoreListener;

    public LoadMoreWrapperAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    private boolean hasLoadMore() {
        return loadMoreView != null || loadMoreLayoutId != 0;
    }

    private boolean isLoadMorePosition(int position) {
        // The load-more row is the single position equal to the inner item count; with 10 inner
        // items it is position 10.
        return hasLoadMore() && position >= innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadMorePosition(position) ? LOAD_MORE_TYPE : innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOAD_MORE_TYPE) {
            // A given View is used in preference to the layout id.
            return loadMoreView != null ?
                    BaseViewHolder.createViewHolder(parent.getContext(), loadMoreView) :
                    BaseViewHolder.createViewHolder(parent.getContext(), parent, loadMoreLayoutId);
        }

        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder , int position) {
        // The listener fires each time the load-more row is bound, as when it scrolls into view,
        // so every rebind of that row asks again.
        if (isLoadMorePosition(position)) {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMoreRequested();
            }
        } else {
            innerAdapter.onBindViewHolder(holder,position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        SpanHelper.attachSpanLookup(innerAdapter, recyclerView, new SpanHelper.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager,
                                   GridLayoutManager.SpanSizeLookup oldLookup,
                                   int position) {
                // In a grid the load-more row takes every column; other rows defer to the inner
                // lookup, or get 1 if there is none.
                return isLoadMorePosition(position) ? layoutManager.getSpanCount() :
                        oldLookup != null ? oldLookup.getSpanSize(position) : 1;
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
        if (isLoadMorePosition(holder.getLayoutPosition())) {
            setFullSpan(holder);
        }
    }

    private void setFullSpan(RecyclerView.ViewHolder holder) {
        // Only staggered-grid params have a full-span flag; other layout params are left as they
        // are.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    @Override
    public int getItemCount() {
        int count = innerAdapter.getItemCount();
        // Example: 10 inner items with a load-more view gives 11; without one, 10.
        return hasLoadMore() ? count + 1 : count;
    }

    /**
     * LoadMoreListener for the adapter to trigger loading more data
     */
    public interface LoadMoreListener {
        void onLoadMoreRequested();
    }

    public LoadMoreWrapperAdapter setLoadMoreListener(LoadMoreListener loadMoreListener) {
        // A null listener is ignored, so an existing listener cannot be cleared this way.
        if (loadMoreListener != null) {
            this.loadMoreListener = loadMoreListener;
        }
        return LoadMoreWrapperAdapter.this;
    }

    public LoadMoreWrapperAdapter setLoadMoreView(View loadMoreView) {
        this.loadMoreView = loadMoreView;
        return LoadMoreWrapperAdapter.this;
    }

    public LoadMoreWrapperAdapter setLoadMoreLayoutId(int loadMoreLayoutId) {
        this.loadMoreLayoutId = loadMoreLayoutId;
        return LoadMoreWrapperAdapter.this;
    }
}
