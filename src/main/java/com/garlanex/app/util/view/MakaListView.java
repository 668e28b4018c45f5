/*
 * ListView base that shows a List of T through a DataAdapter and leaves row creation and binding
 * to the subclass createView and setViewData. The first setAdapter call builds the adapter and
 * later calls replace its contents. The load-more listener is attached only when a batch fills a
 * page of getPageNumber() items. Pull-to-refresh works only when the view sits directly in a
 * SwipeRefreshLayout, found by setRefreshListener; the refresh and load-more switches do nothing
 * until that layout or the adapter exists.
 */
package com.garlanex.app.util.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

import com.garlanex.app.adapter.DataAdapter;

import java.util.List;

public abstract class MakaListView<T> extends ListView implements ListViewInterface<T>, MakaOperationListView<T> {
    protected Adapter mAdapter = null;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected boolean mIsRefresh = false;
    protected DataAdapter.OnLoadMoreListener mLoadMoreListener;
    protected boolean mIsLoadMore = false;

    public MakaListView(final Context context) {
        super(context);
        initView();
    }

    public MakaListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setDividerHeight(0);
    }

    @Override
    public void setAdapter(List<T> list) {
        if (mAdapter == null) {
            mAdapter = new Adapter(getContext(), list);
            setAdapter(mAdapter);
            // A first batch of at least one page, 20 by default, attaches the stored listener,
            // e.g. 20 items attach it and 7 do not; setOnLoadMoreListener ignores it while it is
            // still null.
            if (list.size() >= getPageNumber()) {
                setOnLoadMoreListener(mLoadMoreListener);
            }
        } else {
            addReData(list);
        }
    }

    @Override
    public void addData(List<T> list) {
        //追加数据
        mAdapter.getList().addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void addData(T t) {
        mAdapter.add(t);
    }

    @Override
    public void addReData(List<T> reList) {
        //重新填充数据
        mAdapter.getList().clear();
        // Existing rows are cleared and the adapter refreshed before the new list is appended
        // through addData.
        mAdapter.notifyDataSetChanged();
        addData(reList);
        // A full page on refill re-attaches the stored listener; a short page makes no call to
        // setOnLoadMoreListener.
        if (reList.size() >= getPageNumber()) {
            setOnLoadMoreListener(mLoadMoreListener);
        }
    }

    @Override
    public void remove(T o) {
        // Removal goes by equals through List.remove(Object); removes drops every element equal to
        // one in the given list.
        mAdapter.getList().remove(o);
        notifyDataSetChanged();
    }

    @Override
    public void removes(List<T> list) {
        mAdapter.getList().removeAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void removeAll() {
        mAdapter.getList().clear();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void closeRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void closeLoadMore() {
        if (mAdapter != null) {
            mAdapter.disableLoadMore();
        }
    }

    @Override
    public void openLoadMore() {
        if (mAdapter != null) {
            mAdapter.enableLoadMore();
        }
    }

    @Override
    public void disableRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void enableRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * A listener is stored and passed on only when isLoadMore() holds and it is not null; a null
     * argument keeps the previous one. Before the adapter exists it is only stored, and setAdapter
     * attaches it after a first full page.
     */
    @Override
    public void setOnLoadMoreListener(DataAdapter.OnLoadMoreListener onLoadMoreListener) {
        if (isLoadMore()) {
            if (onLoadMoreListener != null) {
                mLoadMoreListener = onLoadMoreListener;
                if (mAdapter != null) {
                    mAdapter.setLoadMoreListener(onLoadMoreListener);
                }
            }
        }
    }

    public List<T> getList() {
        return mAdapter != null ? mAdapter.getList() : null;
    }

    @Override
    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        // Only a direct SwipeRefreshLayout parent is used; otherwise mSwipeRefreshLayout stays
        // null and closeRefresh, disableRefresh and enableRefresh do nothing.
        ViewParent parent = getParent();
        if (parent instanceof SwipeRefreshLayout) {
            mSwipeRefreshLayout = (SwipeRefreshLayout) parent;
            mSwipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        }
    }

    @Override
    public void setIsLoadMore(boolean is) {
        mIsLoadMore = is;
    }

    @Override
    public boolean getIsLoadMore() {
        return mIsLoadMore;
    }

    @Override
    public void setIsRefresh(boolean is) {
        mIsRefresh = is;
    }

    @Override
    public boolean getIsRefresh() {
        return mIsRefresh;
    }

    @Override
    public int getPageNumber() {
        // Page size that setAdapter and addReData compare batch sizes against; subclasses may
        // override it.
        return 20;
    }

    @Override
    public int getSize() {
        return mAdapter == null ? 0 : mAdapter.getList().size();
    }

    /**
     * Subclasses return false to stop setOnLoadMoreListener from storing any listener.
     */
    protected boolean isLoadMore() {
        return true;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    protected View getInflaterView(final int layoutId) {
        // Inflated with a null parent, so the layout root's layout parameters are not resolved
        // against this list.
        return LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    /**
     * Bridges the DataAdapter newView and bindView hooks to the list's createView and setViewData.
     */
    class Adapter extends DataAdapter<T> {

        public Adapter(Context context, List<T> data) {
            super(context, data);
        }

        @Override
        protected View newView(int pos, T t) {
            return createView(pos, t);
        }

        @Override
        protected void bindView(View v, int pos, T t) {
            setViewData(v, pos, t);
        }
    }
}
