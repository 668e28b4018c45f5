/*
 * Grid base class that pairs a GridView with a DataAdapter and, optionally, a parent
 * SwipeRefreshLayout. Subclasses supply the column count and, through the list interfaces,
 * createView and setViewData, which the inner Adapter calls to build and bind cells. setAdapter
 * must run first: it creates the adapter on the first call and replaces the data on later ones.
 * The add and remove methods use the adapter without a null check. Load-more is wired only when a
 * page comes back full.
 */
package com.garlanex.app.util.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.garlanex.app.adapter.DataAdapter;

import java.util.List;

public abstract class MakaGridsView<T>  extends GridView implements ListViewInterface<T>,MakaOperationListView<T> {


    protected Adapter mAdapter = null;
    protected DataAdapter.OnLoadMoreListener mLoadMoreListener;
    protected boolean mIsRefresh =false;
    protected boolean mIsLoadMore =false;


    protected SwipeRefreshLayout mSwipeRefreshLayout;




    public MakaGridsView(Context context) {
        super(context);
    }

    public MakaGridsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Read once, when the adapter is first created.
     */
    public  abstract int getColumns();

    @Override
    public void setAdapter(List<T> list) {
        if(mAdapter == null){
            mAdapter = new Adapter(getContext(),list,getColumns());
            setAdapter(mAdapter);
            // A full first page (20 or more items by default) is taken to mean more may follow;
            // with 15 items no load-more listener is attached. The stored mLoadMoreListener is
            // passed, so nothing happens unless one was set earlier.
            if(list.size() >= getPageNumSize()){
                setOnLoadMoreListener(mLoadMoreListener);
            }

        }else{
            addReData(list);
        }
    }

    @Override
    public void addData(List<T> list) {
        mAdapter.getList().addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void addData(T t) {
        mAdapter.add(t);
    }

    @Override
    public void addReData(List<T> list) {
        mAdapter.getList().clear();
        // The adapter is cleared and notified, then addData refills it and notifies again.
        mAdapter.notifyDataSetChanged();
        addData(list);
        if(list.size() >= getPageNumSize()){
            setOnLoadMoreListener(mLoadMoreListener);
        }
    }

    @Override
    public void remove(T t) {
        mAdapter.getList().remove(t);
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
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void closeRefresh() {
        if(mSwipeRefreshLayout != null){
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void closeLoadMore() {
        if(mAdapter != null)
            mAdapter.disableLoadMore();
    }

    @Override
    public void openLoadMore() {
        if(mAdapter != null)
            mAdapter.enableLoadMore();
    }

    @Override
    public void disableRefresh() {
        if(mSwipeRefreshLayout != null){
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void enableRefresh() {
        if(mSwipeRefreshLayout != null){
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void setOnLoadMoreListener(DataAdapter.OnLoadMoreListener listener) {
        // isLoadMore returns true here; a subclass can override it to ignore all listeners. A null
        // listener is ignored and any earlier one is kept.
        if(isLoadMore()) {
            if (listener != null) {
                mLoadMoreListener = listener;
                if(mAdapter != null){
                    mAdapter.setLoadMoreListener(mLoadMoreListener);
                }
            }
        }
    }

    public List<T> getList(){
        return mAdapter != null ? mAdapter.getList() :null;
    }


    @Override
    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // Refresh only works when the grid sits directly inside a SwipeRefreshLayout; otherwise
        // mSwipeRefreshLayout stays null and the refresh methods above do nothing.
        if(getParent() instanceof SwipeRefreshLayout){
            mSwipeRefreshLayout = (SwipeRefreshLayout) getParent();
            mSwipeRefreshLayout.setOnRefreshListener(listener);
        }
    }

    @Override
    public void setIsLoadMore(boolean isLoadMore) {
        mIsLoadMore = isLoadMore;
    }

    @Override
    public boolean getIsLoadMore() {
        return mIsLoadMore;
    }

    @Override
    public void setIsRefresh(boolean isRefresh) {
        mIsRefresh = isRefresh;
    }

    @Override
    public boolean getIsRefresh() {
        return mIsRefresh;
    }

    @Override
    public int getPageNumber() {
        // Separate from getPageNumSize, which the page-full checks use; both return 20.
        return 20;
    }

    @Override
    public int getSize() {
        // Zero before the first setAdapter call, just as getList returns null then.
        return mAdapter == null ? 0 :mAdapter.getList().size();
    }

    protected boolean isLoadMore(){
        return  true;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout(){
        return mSwipeRefreshLayout;
    }
    /**
     * Bridges DataAdapter's view creation and binding to this view's createView and setViewData.
     */
    class Adapter extends DataAdapter<T>{
        public Adapter(Context context, List<T> list, int columns) {
            super(context, list, columns);
        }

        @Override
        protected View newView(int position, T data) {
            return createView(position,data);
        }

        @Override
        protected void bindView(View view, int position, T t) {
            setViewData(view,position,t);
        }
    }


    protected View getInflaterView(int resId) {
        return LayoutInflater.from(getContext()).inflate(resId, null);
    }

    public int getPageNumSize(){
        return 20;
    }
}
