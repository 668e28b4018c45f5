/*
 * RecyclerView that wraps any adapter in a HeaderFooterAdapter and asks a listener for the next
 * page when scrolling stops at the end of the list. setAdapter replays the queued header and
 * footer views into a new wrapper and, if a load-more listener is already set, appends a
 * LoadingMoreFooter; setting the listener after an adapter appends one to the current wrapper.
 * isLoading and hasMore gate onScrollStateChanged, and setLoading, setLoadComplete, setNoMoreData
 * and enableLoadMore change them while also switching the footer's display.
 */
package com.garlanex.app.store.ui.view.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.garlanex.app.store.base.adapter.HeaderFooterAdapter;
import com.garlanex.app.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：需要适配器保证：
 * 1.加载下一页数据时，先调用setLoading方法  ---- setLoading(true)
 * 2.已加载完毕所有数据时，调用setNoMoreData ---- setNoMoreData()
 * 3.恢复状态时，调用setLoading(false)        ---- setLoading(false)
 * 4.加载完数据，等待再次加载时，调用setLoadComplete() ---- setLoadComplete()
 *
 * 通过onScrollStateChanged监听滑到底部，支持StaggeredGridLayoutManager
 * isLoading、hasMore字段作用：
 * 1.保证加载数据时，不会触发多次加载
 * 2.保证加载完所有数据后，不会触发加载数据
 */

public class LoadRecyclerView extends RecyclerView {
    private static final String TAG = "LoadRecyclerView";
    private static final int HEADER_TYPE_BASE = 100000; //顶部
    private static final int FOOTER_TYPE_BASE = 200000; //底部
    /**
     * Set before onLoadMore runs, so later idle events do not request the same page again.
     */
    private boolean isLoading = false; //正在加载
    /**
     * Cleared by setNoMoreData and restored by enableLoadMore.
     */
    private boolean hasMore = true; //是否还有更多
    /**
     * Added views are queued here and handed to each new wrapper in setAdapter.
     */
    private List<View> headerViews = new ArrayList<>();
    private List<View> footerViews = new ArrayList<>();
    /**
     * Created only once both a load-more listener and an adapter exist; the footer-state methods
     * below need it.
     */
    private LoadingMoreFooter footer;
    private OnLoadMoreListener loadingListener; //加载更多监听
    private HeaderFooterAdapter wrapAdapter;

    public LoadRecyclerView(Context context) {
        super(context);
        init();
    }

    public LoadRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Each call builds a new wrapper, so headers and footers come from the queued lists, not
        // from the previous wrapper.
        wrapAdapter = new HeaderFooterAdapter(adapter);

        //添加头部行
        for (View view : headerViews) {
            wrapAdapter.addHeaderView(view);
        }

        //添加尾部行
        for (View view : footerViews) {
            wrapAdapter.addFooterView(view);
        }
        // The fixed footer is added only when a load-more listener was set before the adapter.
        if (loadingListener != null) {
            footer = new LoadingMoreFooter(getContext());
            wrapAdapter.addFixedFooterView(footer);
        }

        super.setAdapter(wrapAdapter);
    }


    /**
     * Like the other footer-state methods, this needs a footer, that is, a load-more listener set
     * together with an adapter.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
        //设置加载状态
        footer.setLoadingView(isLoading);
    }

    /**
     * 没有更多的行为
     */
    public void setNoMoreData() {
        hasMore = false;
        footer.showNoData();
    }

    /**
     * 允许加载更多
     */
    public void enableLoadMore() {
        hasMore = true;
        footer.setLoadingView(false);
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * 添加头部
     */
    public void addHeaderView(View view) {
        // The view is always queued. Once an adapter exists it also goes straight into the
        // wrapper and the whole list is refreshed.
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.addHeaderView(view);
            refreshWrapAdapter();
        }
    }

    /**
     * 添加尾部
     */
    public void addFootView(View view) {
        footerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.addFooterView(view);
            refreshWrapAdapter();
        }
    }

    /**
     * 设置加载更多的监听方法
     */
    public void setmLoadingListener(OnLoadMoreListener listener) {
        loadingListener = listener;

        /***
         * 设置加载更多监听 适配的时候
         */
        if (wrapAdapter != null) {
            // With an adapter already in place the footer goes into the current wrapper; otherwise
            // setAdapter adds it later.
            footer = new LoadingMoreFooter(getContext());
            wrapAdapter.addFixedFooterView(footer);
        }
    }

    /**
     * 加载完成，隐藏加载中并允许再次加载
     */
    public void setLoadComplete() {
        footer.setLoadingView(false);
        isLoading = false;
    }

    /**
     * 点击重试监听
     */
    public void setRetryListener(LoadingMoreFooter.OnRetryListener retryListener) {
        // Does nothing before a footer exists; otherwise the footer switches to its error panel
        // and a tap on it calls the listener.
        if (footer != null) {
            footer.setRetryListener(retryListener);
        }
    }

    /**
     * 加载更多的回调，状态改变、加载中
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The end check runs only when scrolling comes to rest, with a listener set, no load in
        // progress and more data to fetch.
        if (state == RecyclerView.SCROLL_STATE_IDLE && loadingListener != null && !isLoading && hasMore) {
            LayoutManager layoutManager = getLayoutManager();
            int lastPosition;

            if (layoutManager instanceof LinearLayoutManager) {
                lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

            } else if (layoutManager instanceof GridLayoutManager) {
                lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();

            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                // Staggered grids report one position per span; the largest completely visible one
                // counts.
                int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                ((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(into);
                lastPosition = findMaxPosition(into);

            } else {
                // Position 0 fails the end check whenever there are more items than visible
                // children, so other layout managers do not trigger a load.
                lastPosition = 0;
            }

            int itemCount = wrapAdapter.getRealItemCount();
            int childCount = layoutManager.getChildCount();
            int headCount = wrapAdapter.getHeadersCount();

            // 已滑到最后一项，且数据多于当前显示的子项
            if (childCount > 0 && lastPosition >= headCount + itemCount - 1 && (itemCount > childCount)) {
                Logger.log(TAG, "recyclerView load more");
                //到底部啦
                setLoading(true);
                loadingListener.onLoadMore();
            }

        }

    }

    /**
     * Expects at least one span and returns the largest position, e.g. {7, 9, 8} gives 9.
     */
    private int findMaxPosition(int[] into) {
        int maxPosition = into[0];
        for (int anInto : into) {
            maxPosition = anInto > maxPosition ? anInto : maxPosition;
        }
        return maxPosition;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public HeaderFooterAdapter getWrapAdapter() {
        return wrapAdapter;
    }

    public void refreshWrapAdapter() {
        // Does nothing before an adapter has been set.
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }
}
