package com.garlanex.app.util.view;

import android.support.v4.widget.SwipeRefreshLayout;

import com.garlanex.app.adapter.DataAdapter;

import java.util.List;

/**
 * A paged list that a presenter fills: pages are added or replace the content, and the
 * pull-to-refresh and load-more states are switched from outside.
 */
public interface MakaOperationListView<T> {
	void setAdapter(List<T> list);

	void addData(List<T> list);

	void addData(T t);

	void addReData(List<T> list);

	void remove(T t);

	void removes(List<T> list);

	void removeAll();

	void notifyDataSetChanged();

	void closeRefresh();

	void closeLoadMore();

	void openLoadMore();

	void disableRefresh();

	void enableRefresh();

	void setOnLoadMoreListener(DataAdapter.OnLoadMoreListener listener);

	void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener);

	void setIsLoadMore(boolean isLoadMore);

	boolean getIsLoadMore();

	void setIsRefresh(boolean isRefresh);

	boolean getIsRefresh();

	int getPageNumber();

	int getSize();
}
