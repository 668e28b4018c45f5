/*
 * Shows a paged, pull-to-refresh grid of TemplateModel items that a PagedListLoader fetches from a
 * URL, an optional "order" value and extra query params. The view, grid and footers are created
 * once and reused when the view is rebuilt; onViewCreated wires them and starts a refresh only
 * while the adapter is empty. refresh and loadMore copy the URL, order and params into the loader,
 * which answers through onLoadData, onLoadMoreData and getTotal. getTotal is passed on to the host
 * activity when that activity implements GetDataSizeListener. The URL, order and params are saved
 * in the instance state and read back in onCreate.
 */
package com.garlanex.app.ui.homepage.store;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.R;
import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.adapter.TemplateListAdapter;
import com.garlanex.app.homepage.PagedListLoader;
import com.garlanex.app.homepage.TemplateListLoader;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.view.MakaGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateListFragment extends BaseFragment implements PagedListLoader.PagedCallback<TemplateModel>, PagedListLoader.TotalCallback {
    public static final String TAG = "TemplateListFragment";
    boolean mIsVisibleToUser;
    private String mUrl;
    private String mOrder;
    private View mView;
    protected MakaGridView mGridView;
    private TemplateListAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private PagedListLoader<TemplateModel> mTemplateListMission;
    /**
     * Extra query params that are merged into the loader's params on each refresh and loadMore;
     * callers fill this map through getParams.
     */
    private Map<String, String> mParams = new HashMap<>();
    private View mLoadMoreView;
    private View mNoMoreView;
    private GetDataSizeListener getDataSizeListener;

    /**
     * setUrl only stores the URL here, because no loader exists yet on a new instance.
     */
    public static TemplateListFragment newInstance(String url, String order) {
        TemplateListFragment fragment = new TemplateListFragment();
        fragment.setOrder(order);
        fragment.setUrl(url);
        return fragment;
    }


    public String getUrl() {
        return mUrl;
    }

    /**
     * Keeps an already created loader pointing at the new URL; otherwise refresh applies it later.
     */
    public void setUrl(String url) {
        mUrl = url;
        if (mTemplateListMission != null) {
            mTemplateListMission.setUrl(url);
        }
    }

    /**
     * Returns the live map, not a copy, so entries a caller puts in it apply to the next refresh
     * or loadMore.
     */
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved values take the place of those set through newInstance; the default argument keeps
        // the current value when a key is absent, and saved params are merged into the map.
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString("url", mUrl);
            mOrder = savedInstanceState.getString("order", mOrder);
            @SuppressWarnings("unchecked")
            Map<String, String> saved = (Map<String, String>) savedInstanceState.getSerializable("params");
            if (saved != null) {
                mParams.putAll(saved);
            }
        }

        // The adapter is made only when absent, and it is the component that asks for the next
        // page when the grid nears its end.
        if (mAdapter == null) {
            mAdapter = new TemplateListAdapter(getContext());
            mAdapter.setOnLoadMoreListener(new MakaBaseAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // A page request is skipped while a pull-to-refresh is running, so the two
                    // loads do not overlap; the refresh layout is assigned in onViewCreated,
                    // before the adapter is attached to the grid.
                    if (!mRefreshLayout.isRefreshing()){
                        TemplateListFragment.this.loadMore();
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", mUrl);
        outState.putString("order", mOrder);
        // The params are copied into a HashMap so a serializable map is stored.
        outState.putSerializable("params", new HashMap<>(mParams));
    }

    /**
     * Creates the loader if needed, merges the extra params into it, requests the next page and
     * shows the footer spinner, which onLoadMoreData hides again.
     */
    private void loadMore() {
        if (mTemplateListMission == null) {
            mTemplateListMission = new TemplateListLoader(this, null);
        }
        mTemplateListMission.getParams().putAll(mParams);
        mTemplateListMission.loadMore();
        mLoadMoreView.setVisibility(View.VISIBLE);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            // Inflated without a parent so the same view can later be attached to whatever
            // container the fragment gets.
            mView = inflater.inflate(R.layout.view_template_list, null);
            mView.findViewById(R.id.init_progress).setVisibility(View.GONE);
            Log.d(TAG, "onCreateView:true");
        } else {
            // A view can belong to only one parent, so the cached view is detached from its
            // previous container before it is returned.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            Log.d(TAG, "onViewCreated:cache");
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        // These guards keep the cached widgets from being looked up and wired a second time when
        // the view is reused.
        if (mRefreshLayout == null) {
            mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        }

        if (mGridView == null) {
            mGridView = (MakaGridView) view.findViewById(R.id.gridView);

            if (mLoadMoreView == null) {
                mLoadMoreView = View.inflate(getActivity(), R.layout.bucket_progress_bar, null);
            }
            // Both footers start hidden: the spinner appears during loadMore and the no-more view
            // once a load brings an empty page.
            mLoadMoreView.setVisibility(View.GONE);
            mGridView.addFooterView(mLoadMoreView);

            if (mNoMoreView == null) {
                mNoMoreView = LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data, mGridView, false);
            }
            mNoMoreView.setVisibility(View.GONE);
            mGridView.addFooterView(mNoMoreView);

            // Runs after the footers are added and before the adapter is set, giving subclasses
            // the chance to add header views first.
            onListViewCreated(mGridView);

            mGridView.setAdapter(mAdapter);
            // The adapter itself handles item clicks.
            mGridView.setOnItemClickListener(mAdapter);

            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    TemplateListFragment.this.refresh();
                }
            });
            mRefreshLayout.setRefreshing(false);
        }

        // Loads only when nothing is shown yet, so a reused view that still has items makes no new
        // request.
        if (mAdapter.getCount() == 0) {
            refresh();
        }
    }

    /**
     * Hook for subclasses to customise the grid; it does nothing here.
     */
    protected void onListViewCreated(MakaGridView view) {

    }

    public void refresh() {
        Log.d(TAG, "refresh");
        // With no URL nothing is requested and the spinner is not shown.
        if (mUrl == null || mUrl.length() <= 0) return;
        if (mTemplateListMission == null) {
            mTemplateListMission = new TemplateListLoader(TemplateListFragment.this, null);
        }
        mTemplateListMission.setUrl(mUrl);
        Map<String, String> map = mTemplateListMission.getParams();
        // A null order removes any "order" left in the loader's params; because mParams is merged
        // afterwards, an "order" entry in mParams takes precedence over mOrder.
        if (mOrder == null) {
            map.remove("order");
        } else {
            map.put("order", mOrder);
        }
        map.putAll(mParams);
        mTemplateListMission.refresh();
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onLoadData(List<TemplateModel> list) {
        // Stops the spinner even when the list is null; a non-null list replaces all items, and
        // its size picks between load-more on and the no-more footer.
        mRefreshLayout.setRefreshing(false);
        if (list != null) {
            mAdapter.setItems(list);
            if (list.size() > 0) {
                mAdapter.enableLoadMore();
                mNoMoreView.setVisibility(View.GONE);
            } else {
                mAdapter.disableLoadMore();
                mNoMoreView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onLoadMoreData(List<TemplateModel> list) {
        // Hides both spinners; an empty page turns load-more off and shows the no-more footer,
        // while a page with items keeps paging on.
        mRefreshLayout.setRefreshing(false);
        mLoadMoreView.setVisibility(View.GONE);
        if (list != null) {
            mAdapter.addItems(list);
            Logger.log("TemplateListFragment:onLoadMoreData=", list.size() + "");
            if (list.size() > 0) {
                mAdapter.enableLoadMore();
            } else {
                mAdapter.disableLoadMore();
                mNoMoreView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void getTotal(int total) {
        // Only forwarded when the host activity implemented GetDataSizeListener at attach time.
        if(getDataSizeListener != null){
            getDataSizeListener.getDataSize(total);
        }
    }

    public String getOrder() {
        return mOrder;
    }

    public void setOrder(String order) {
        mOrder = order;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // When the fragment becomes visible after its grid exists, the adapter is set on the grid
        // again if the grid reports a different one.
        if (mGridView != null && mIsVisibleToUser && mGridView.getAdapter() != mAdapter) {
            mGridView.setAdapter(mAdapter);
        }
    }

    /**
     * Replaces the loader, takes its URL as this fragment's URL and merges the extra params into
     * it; after a null, refresh and loadMore create a new TemplateListLoader.
     */
    public void setMission(PagedListLoader<TemplateModel> mission) {
        mTemplateListMission = mission;
        if (mission != null) {
            mUrl = mission.getUrl();
            mTemplateListMission.getParams().putAll(mParams);
        }
    }

    @Override
    public void scrollToTop() {
        if (mGridView != null) {
            mGridView.smoothScrollToPosition(0);
        }
    }

    public interface GetDataSizeListener {
        void getDataSize(int size);
    }

    @Override
    protected String getPageStatKey() {
        return super.getPageStatKey();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the context implements the interface, and onDetach clears
        // it so no callback reaches a detached host.
        if(context instanceof GetDataSizeListener){
            getDataSizeListener = (GetDataSizeListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getDataSizeListener = null;
    }
}
