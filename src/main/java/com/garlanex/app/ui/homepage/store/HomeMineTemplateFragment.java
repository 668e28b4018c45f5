/*
 * Shows the user's own templates in a three-column grid with pull-to-refresh, and fills it through
 * HomeTemplateRepository callbacks. Each time the fragment resumes it asks the repository for
 * data. When the user is logged in that is a full refresh with recommendations; otherwise it is
 * only the recommendations. Results come back through onRefresh, onLoadMore or onLoadRecommend.
 * After each result, setupAdapter puts a new wrapper around the same TemplateRecyclerAdapter,
 * chosen by the size of the page just returned. Which wrapper is installed decides whether the
 * list shows paging, the empty view or the end-of-list footer.
 */
package com.garlanex.app.ui.homepage.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.R;
import com.garlanex.app.homepage.HomeTemplateRepository;
import com.garlanex.app.homepage.TemplateListCallback;
import com.garlanex.app.adapter.TemplateRecyclerAdapter;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.base.adapter.EmptyWrapperAdapter;
import com.garlanex.app.store.base.adapter.HeaderFooterAdapter;
import com.garlanex.app.store.base.adapter.LoadMoreWrapperAdapter;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.homepage.HomeMyCenterFragment;
import com.garlanex.app.util.activity.BaseFragment;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class HomeMineTemplateFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TemplateListCallback, LoadMoreWrapperAdapter.LoadMoreListener {
    private View mView;
    private RecyclerView mRecyclerView;
    private View mFooterView;
    private View mEmptyView;
    private TemplateRecyclerAdapter mAdapter;
    private HomeActivity mHomeActivity;
    private SwipeRefreshLayout mRefreshContainer;
    private HomeTemplateRepository mAHomeMineTemplate;
    private HomeMyCenterFragment mMyProjectFragment;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept in mView. When the fragment's view is recreated, the
        // cached view goes through removeParent and is returned, and initView and setViewData are
        // not run again, so the adapter and repository built the first time stay in place.
        if (mView == null) {
            mView = View.inflate(getActivity(), R.layout.view_recycler_list, null);
            initView();
            setViewData();
        } else {
            removeParent(mView);
        }
        return mView;
    }

    public static HomeMineTemplateFragment newInstance() {
        return new HomeMineTemplateFragment();
    }
    public HomeMyCenterFragment getmMyProjectFragment() {
        return mMyProjectFragment;
    }

    public void setmMyProjectFragment(HomeMyCenterFragment mMyProjectFragment) {
        this.mMyProjectFragment = mMyProjectFragment;
    }

    private void initView() {
        mRefreshContainer = (SwipeRefreshLayout) mView.findViewById(R.id.refresh_container);
        mRefreshContainer.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.list_view);
        // The grid layout is built with a null context argument and a span count of 3.
        mRecyclerView.setLayoutManager(new GridLayoutManager(null, 3));
        // Both views are inflated against the RecyclerView for their layout parameters but are not
        // attached to it; setupAdapter later hands them to the empty and footer wrappers.
        mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty_my_template, mRecyclerView, false);
        mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data, mRecyclerView, false);
        mEmptyView.findViewById(R.id.to_store).setOnClickListener(this);
    }

    private void setViewData() {
        mAdapter = new TemplateRecyclerAdapter(getContext());
        // The repository gets this fragment as its TemplateListCallback, so its results come back
        // through onLoadCache, onRefresh, onLoadMore, onLoadRecommend and onError.
        mAHomeMineTemplate = new HomeTemplateRepository(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to be a HomeActivity; any other host throws
        // ClassCastException here.
        mHomeActivity = (HomeActivity) context;
    }

    @Override
    public void onLoadCache(List<TemplateModel> resultModel) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Stores this fragment as entry 1 of mMyProjectListFragments in the fragment at index 1 of
        // the activity's mFragments, which is cast to HomeMyCenterFragment.
        if (getActivity() instanceof HomeActivity) {
            ((HomeMyCenterFragment) ((HomeActivity) getActivity()).mFragments[1]).mMyProjectListFragments.set(1, this);
        }
        // Runs on every resume, not only the first, so coming back to this screen reloads the
        // list.
        if (UserSession.isLoggedIn()) {
            mAHomeMineTemplate.refreshWithRecommend();
        } else {
            mAHomeMineTemplate.loadRecommend();
        }
    }

    @Override
    public void onRefresh(List<TemplateModel> mData) {
        // Results can arrive after the fragment has left its activity; this check skips touching
        // the views in that case.
        if (getActivity() != null) {
            mRefreshContainer.setRefreshing(false);
            mAdapter.setItems(mData);
            setupAdapter(mData);
        }
    }

    @Override
    public void onLoadMore(List<TemplateModel> mData) {
        Log.i("HomeMineTemplateFragment", "---on load more");
        if (getActivity() != null) {
            // Replacing the adapter in setupAdapter can move the scroll position. The layout
            // manager state is saved before the swap and restored after it, so the list stays
            // where the user was.
            Parcelable state = mRecyclerView.getLayoutManager().onSaveInstanceState();
            mAdapter.appendItems(mData);
            setupAdapter(mData);
            mRecyclerView.getLayoutManager().onRestoreInstanceState(state);
        }
    }

    /**
     * The wrapper is chosen from the page just received, not from the whole list. A page of
     * exactly 12 items is taken to mean more may follow, so a load-more wrapper is installed with
     * this fragment as its listener. Any other size means the end was reached. For example, a
     * first page of 12 gets the progress row, and a later page of 5 gets the no-more-data footer.
     * A null or short page with an empty adapter gets the empty view, whose button opens the
     * template store.
     */
    private void setupAdapter(List<TemplateModel> mData){
        if (mData != null && mData.size() == 12) {
            LoadMoreWrapperAdapter wrapperAdapter = new LoadMoreWrapperAdapter(mAdapter);
            wrapperAdapter.setLoadMoreListener(this);
            wrapperAdapter.setLoadMoreLayoutId(R.layout.bucket_progress_bar);
            mRecyclerView.setAdapter(wrapperAdapter);
        } else {
            // getItemCount counts every item gathered so far, not only mData, so a short last page
            // after earlier pages still gets the footer.
            if ( mAdapter.getItemCount() == 0) {
                EmptyWrapperAdapter wrapperAdapter = new EmptyWrapperAdapter(mAdapter);
                wrapperAdapter.setEmptyView(mEmptyView);
                mRecyclerView.setAdapter(wrapperAdapter);
            } else {
                HeaderFooterAdapter wrapperAdapter = new HeaderFooterAdapter(mAdapter);
                wrapperAdapter.addFooterView(mFooterView);
                mRecyclerView.setAdapter(wrapperAdapter);
            }
        }
    }

    @Override
    public void onLoadRecommend(List<TemplateModel> mData, List<TemplateModel> mRecommendData) {
        if (getActivity() != null) {
            mRefreshContainer.setRefreshing(false);
            mAdapter.setItems(mRecommendData);
            setupAdapter(mData);
        }
    }

    @Override
    public void onError() {
        if (getActivity() != null) {
            mRefreshContainer.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always takes the refreshWithRecommend path, whatever the login state,
        // unlike onResume.
        mAHomeMineTemplate.refreshWithRecommend();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_store:
                if(getActivity() instanceof HomeActivity){
                    ((HomeActivity)getActivity()).showTemplateStore();
                }
                break;
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Called by the LoadMoreWrapperAdapter that setupAdapter installs; the next page comes
        // back through onLoadMore(List).
        mAHomeMineTemplate.loadMore();
    }
}
