/*
 * Shows a pull-to-refresh list of SubjectModel items fetched by a SubjectLoader, with this
 * fragment acting as the loader's callback. The root view is inflated once and cached, so later
 * onCreateView calls return the same view and its loaded items. A pull or the first display calls
 * refresh, whose result replaces the list through onLoadData. When the adapter asks for more,
 * onLoadMore fetches the next page and onLoadMoreData appends it. Tapping a row opens
 * SubjectDetailActivity for that item.
 */
package com.garlanex.app.ui.homepage.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garlanex.app.R;
import com.garlanex.app.adapter.DataAdapter;
import com.garlanex.app.adapter.SubjectListAdapter;
import com.garlanex.app.homepage.SubjectLoader;
import com.garlanex.app.model.homepage.store.SubjectModel;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.view.homepage.MakaSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SubjectFragment extends BaseFragment  implements SwipeRefreshLayout.OnRefreshListener, SubjectLoader.SubjectCallback, DataAdapter.OnLoadMoreListener {

    private MakaSwipeRefreshLayout mRefreshLayout;
    /**
     * Root view kept for the fragment's lifetime, so a recreated view shows the items already
     * loaded instead of fetching them again.
     */
    private View mView;
    private ListView mListView;
    private SubjectLoader mSubjectListMission;

    public static SubjectFragment newInstance() {
        return new SubjectFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before onCreateView, because initData calls refresh on it during the
        // first view creation; the loader reports back through onLoadData and onLoadMoreData.
        mSubjectListMission = new SubjectLoader(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and starts the initial load; later calls pass the cached
        // view to removeParent before returning it.
        if (mView == null) {
            mView = View.inflate(getActivity(), R.layout.view_refresh_list, null);
            initView();
            initData();
        } else {
            removeParent(mView);
        }
        return mView;
    }

    private void initView() {
        mRefreshLayout = (MakaSwipeRefreshLayout) mView.findViewById(R.id.refresh_container);
        mRefreshLayout.setOnRefreshListener(this);
        mView.findViewById(R.id.right);

        mListView = (ListView) mView.findViewById(R.id.list);
        // The adapter starts empty with load-more off, so no page request can happen before the
        // first refresh result arrives.
        ArrayList<SubjectModel> list = new ArrayList<>();
        mListView.setDividerHeight(0);
        SubjectListAdapter adapter = new SubjectListAdapter(getActivity(), list);
        adapter.setLoadMoreListener(this);
        adapter.disableLoadMore();
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubjectListAdapter adapter = (SubjectListAdapter) parent.getAdapter();
                // The clicked position indexes straight into the adapter's elements to find the
                // SubjectModel to open.
                SubjectModel model = (SubjectModel) adapter.getElement(position);
                SubjectDetailActivity.open(SubjectFragment.this.getActivity(), model);
            }
        });
    }

    private void initData() {
        // Setting the spinner from code does not fire onRefresh, so the load is started explicitly
        // on the next line.
        mRefreshLayout.setRefreshing(true);
        refresh();
    }


    public void refresh() {
        mSubjectListMission.refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadData(List<SubjectModel> list) {
        // The spinner stops and pulling is re-enabled even when the list is null, so the user can
        // pull again after a failed load.
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(true);
        // A null result leaves the current items untouched; a non-null one, even an empty one,
        // replaces them all.
        if (list != null) {
            Log.d("SubjectFragment", "onLoadData:list=" + list);
            SubjectListAdapter adapter = (SubjectListAdapter) mListView.getAdapter();
            adapter.clear();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
            // An empty first page turns load-more off; any page with items, say 10, turns it on so
            // the adapter can request the next page.
            if (list.size() == 0) {
                adapter.disableLoadMore();
            } else {
                adapter.enableLoadMore();
            }
        }
    }

    @Override
    public void onLoadMoreData(List<SubjectModel> list) {
        // Appends the page to the existing items; a zero-size page turns load-more off so no
        // further page requests are made.
        if (list != null ) {
            Log.d("SubjectFragment", "onLoadMoreData:list=" + list);
            SubjectListAdapter adapter = (SubjectListAdapter) mListView.getAdapter();
            adapter.addAll(list);
            if (list.size() == 0) {
                adapter.disableLoadMore();
            } else {
                adapter.enableLoadMore();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Called by the adapter when the user reaches the end of the list; the loader fetches the
        // next page and replies through onLoadMoreData.
        mSubjectListMission.loadMore();
    }

    @Override
    public void scrollToTop() {
        // The list is null until the view has been created, so calls made before that do nothing.
        if (mListView != null) {
            mListView.smoothScrollToPosition(0);
        }
    }

}
