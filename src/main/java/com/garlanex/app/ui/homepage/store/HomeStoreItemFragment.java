/*
 * One page of the template store: a grid of templates for a single label, loaded through
 * LabelTemplateLoader with pull-to-refresh and paging. The label is set before the view exists,
 * through newInstance and setLabel. It is saved to the instance-state bundle and rebuilt from it
 * by hand. A load asked for before init has built the loader and refresh container is remembered
 * in mNeedLoadData and run in onViewCreated. The loader reports back through onLoadData,
 * onRefreshData and onLoadMoreData. After each one, whether the returned list is empty decides if
 * paging stays on or the no-more-data footer shows. The classify filter is copied from
 * TemplateClassifyView.currentClassify into mCurrentTag.
 */
package com.garlanex.app.ui.homepage.store;

import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.garlanex.app.R;
import com.garlanex.app.homepage.LabelTemplateLoader;
import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.adapter.TemplateListAdapter;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.view.MakaGridView;
import com.garlanex.app.view.homepage.TemplateClassifyView;

import java.util.List;

public class HomeStoreItemFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LabelTemplateLoader.LabelTemplateCallback, MakaBaseAdapter.OnLoadMoreListener {
    public static final String TAG = "HomeStoreItemFragment";
    private static final String KEY_SAVE = "save";
    protected View mView;
    protected SwipeRefreshLayout mRefreshContainer;
    protected MakaGridView mMakaGridView;
    protected View mLoadMoreView;
    private TemplateListAdapter mAdapter;
    private LabelTemplateLoader mStoreTemplateMission;
    private NetworkImageLoader mImageLoader;
    private LabelModel mLabel;
    /**
     * Set when loadData or loadTagData is called before the views and loader exist; onViewCreated
     * runs the load and clears it.
     */
    private boolean mNeedLoadData;
    /**
     * True from onCreate until onDestroy. setUserVisibleHint can be called outside that window and
     * checks this flag.
     */
    private boolean mIsCreated;
    private View mNoMoreView;
    /**
     * The classify tag used for the last load. loadTagData compares it with
     * TemplateClassifyView.currentClassify to decide whether to reload.
     */
    private String mCurrentTag;
    public HomeStoreItemFragment() {
        super();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The label is written under three keys and rebuilt in onCreate, because Android recreates
        // fragments through the no-argument constructor, which sets no label.
        outState.putString("id", mLabel.getId());
        outState.putString("name", mLabel.getName());
        outState.putBoolean("isadd", mLabel.isAdd());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilds the label only when none is set, so a label given through setLabel before
        // onCreate takes priority over the bundle.
        if (savedInstanceState != null && mLabel == null) {
            mLabel = new LabelModel();
            mLabel.setId(savedInstanceState.getString("id"));
            mLabel.setName(savedInstanceState.getString("name"));
            mLabel.setIsAdd(savedInstanceState.getBoolean("isadd"));
        }
        mIsCreated = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsCreated = false;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and init runs only once. Later calls detach the cached view from
        // its old parent and return it.
        if (mView == null) {
            mView = View.inflate(getActivity(), R.layout.view_template_list, null);
            init();
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    protected void init() {
        mRefreshContainer = (SwipeRefreshLayout)mView.findViewById(R.id.swipeLayout);
        mRefreshContainer.setColorSchemeResources(R.color.maka_bg_color_depth_gray);
        mMakaGridView = (MakaGridView) mView.findViewById(R.id.gridView);
        mMakaGridView.setLayoutAnimation(new LayoutAnimationController(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_fast)));
        // The footer views are made only when missing, but they are added to the grid on each init
        // call.
        if (mLoadMoreView == null) {
            mLoadMoreView = View.inflate(getActivity(), R.layout.bucket_progress_bar, null);
        }
        if (mNoMoreView == null) {
            mNoMoreView = LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data, mMakaGridView, false);
        }
        mNoMoreView.setVisibility(View.GONE);
        mLoadMoreView.setVisibility(View.GONE);
        // Both footers start hidden. onLoadMore and the three result callbacks switch their
        // visibility.
        mMakaGridView.addFooterView(mLoadMoreView);
        mMakaGridView.addFooterView(mNoMoreView);
        mAdapter = new TemplateListAdapter(getActivity());
        mImageLoader = new NetworkImageLoader();
        // The loader is built with the label as it is now and with getUrl(), which subclasses
        // override. mLabel must be set before the view is created, or null is passed.
        mStoreTemplateMission = new LabelTemplateLoader(mLabel, this, getUrl());
        mMakaGridView.setPadding(KeyboardUtil.dpToPx(10.0F), 0, KeyboardUtil.dpToPx(10.0F), 0);
        mMakaGridView.setAdapter(mAdapter);
        mMakaGridView.setOnItemClickListener(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        // Paging starts off and is switched on once a non-empty result arrives.
        mAdapter.disableLoadMore();
        mRefreshContainer.setOnRefreshListener(this);
        // Takes a snapshot of the current classify tag; later loads use this value until
        // loadTagData updates it.
        mCurrentTag = TemplateClassifyView.currentClassify;

    }

    @Nullable
    protected String getUrl() {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs a deferred load, and always loads for a label whose isAdd is true. mLabel must be
        // non-null at this point.
        if (mNeedLoadData || mLabel.isAdd()) {
            loadData();
            mNeedLoadData = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only while the fragment is created, visible and still has no items; in that case it
        // hides init_progress once the views exist.
        if (mIsCreated && isVisibleToUser && (mAdapter == null || mAdapter.getCount() == 0)) {

            if(mRefreshContainer!=null){
                mView.findViewById(R.id.init_progress).setVisibility(View.GONE);
            }
        }
    }

    public void loadData(boolean clear) {
        // With clear set to true, the adapter is emptied and redrawn before the new load starts.
        if (clear && mAdapter != null) {
            mAdapter.clearItems();
            mAdapter.notifyDataSetChanged();
        }
        loadData();
    }

    public void loadData() {
        // Before init, the request is only remembered for onViewCreated. While a pull-to-refresh
        // is running, the call is dropped.
        if (mRefreshContainer == null) {
            mNeedLoadData = true;
        } else {
            if (!mRefreshContainer.isRefreshing()) {
                mStoreTemplateMission.loadTemplates(mCurrentTag);
            }
        }
    }

    public void loadTagData() {
        if (mStoreTemplateMission != null && mAdapter != null) {
            mRefreshContainer.setRefreshing(false);
            // Because && binds tighter than ||, this reloads in two cases. The first is when the
            // stored tag is non-null and differs from currentClassify. The second is when the
            // adapter is empty, whatever the tag. Example: tag "a", currentClassify "b" and 10
            // items reloads with "b"; tag "a" equal to currentClassify with 0 items also reloads.
            if (mCurrentTag != null && !mCurrentTag.equals(TemplateClassifyView.currentClassify) && (mStoreTemplateMission != null) || (mAdapter.getCount() == 0)) {
                mCurrentTag = TemplateClassifyView.currentClassify;
                mStoreTemplateMission.loadTemplates(mCurrentTag);
                Log.d(TAG, "loadTagData.load");
            }
        } else {
            // Before init, falls back to the deferred load run in onViewCreated.
            mNeedLoadData = true;
        }
    }

    public static HomeStoreItemFragment newInstance(LabelModel lab) {
        HomeStoreItemFragment fragment = new HomeStoreItemFragment();
        fragment.setLabel(lab);
        return fragment;
    }

    public LabelModel getLabel() {
        return mLabel;
    }

    /**
     * A null label clears the label here and in the loader. A non-null label is accepted only when
     * none is set yet or it is the same object; a different label throws IllegalStateException, so
     * each fragment keeps one label. If the loader exists, the label is passed on, and an isAdd
     * label also empties the grid and loads at once. The page stat key uses the label id; for
     * example, id 12 gives "Page_Category_12".
     */
    public void setLabel(LabelModel lab) {
        if (lab == null) {
            mLabel = null;
            mStoreTemplateMission.setLabel((LabelModel) null);
        } else {
            if (mLabel == null || lab == mLabel) {
                this.mLabel = lab;
                if (mStoreTemplateMission != null) {
                    mStoreTemplateMission.setLabel(mLabel);
                    if (mLabel.isAdd()) {
                        mAdapter.clearItems();
                        mAdapter.notifyDataSetChanged();
                        mStoreTemplateMission.loadTemplates(mCurrentTag);
                    }
                } else {
                    Log.e(TAG, "mission is null");
                }
                setPageStatKey(String.format("Page_Category_%s", lab.getId()));
            } else {
                throw new IllegalStateException("already has  LabelModel:" + mLabel);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Hides the pull-to-refresh spinner so only the footer progress view shows while the next
        // page loads.
        mRefreshContainer.setRefreshing(false);
        mLoadMoreView.setVisibility(View.VISIBLE);
        mStoreTemplateMission.loadMore();
    }

    @Override
    public void onRefresh() {
        // The refreshed list comes back through onRefreshData.
        mStoreTemplateMission.refresh();
        mLoadMoreView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadData(List<TemplateModel> result) {
        mRefreshContainer.setRefreshing(false);
        Log.i(TAG, this.toString() + ".onLoadData=" + result);
        // init_progress is hidden on every result, including a null one.
        mView.findViewById(R.id.init_progress).setVisibility(View.GONE);

        if (result != null) {
            mAdapter.setItems(result);
            // Checks that the grid's original adapter is still mAdapter before notifying it;
            // otherwise an AssertionError is thrown.
            if (mAdapter != mMakaGridView.getOriginalAdapter()) {
                throw new AssertionError(" grid adapter has been changed");
            }
            mAdapter.notifyDataSetChanged();
            // An empty result turns paging off and shows the footer. Any non-empty result, even a
            // short one, keeps paging on.
            if(result.size()>0){
                mAdapter.enableLoadMore();
                mNoMoreView.setVisibility(View.GONE);
            }else{
                mAdapter.disableLoadMore();
                mNoMoreView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRefreshData(List<TemplateModel> result) {
        mRefreshContainer.setRefreshing(false);
        Log.i(TAG, this.toString() + ".onRefreshData=" + result);
        if (result != null) {
            // Unlike onLoadData, this calls no notifyDataSetChanged and leaves init_progress as it
            // is.
            mAdapter.setItems(result);
            if(result.size()>0){
                mAdapter.enableLoadMore();
                mNoMoreView.setVisibility(View.GONE);
            }else{
                mAdapter.disableLoadMore();
                mNoMoreView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadMoreData(List<TemplateModel> result) {
        // Changes views, so it must run on the main thread; a call from any other thread throws
        // RuntimeException.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            mLoadMoreView.setVisibility(View.GONE);
            Log.i(TAG, this.toString() + ".onLoadMoreData=" + result);
            if (result != null) {
                // Items are appended to the existing list, and an empty page ends paging. For
                // example, pages of 20, 20 and 0 items turn load-more off after the third.
                mAdapter.addItems(result);
                mAdapter.notifyDataSetChanged();
                if(result.size()==0){
                    mAdapter.disableLoadMore();
                    mNoMoreView.setVisibility(View.VISIBLE);
                }else{
                    mAdapter.enableLoadMore();
                    mNoMoreView.setVisibility(View.GONE);
                }
            }
        } else {
            throw new RuntimeException("not is main thread....");
        }
    }

    @Override
    public void scrollToTop() {
        if (mMakaGridView != null) {
            mMakaGridView.smoothScrollToPosition(0);
        }
    }

    @Override
    public String toString() {
        if (mLabel == null) {
            return super.toString();
        } else {
            // For example, id "5", name "Cards" and isAdd false give "5:Cards:false@" followed by
            // the hash code.
            return mLabel.getId() + ":" + mLabel.getName() + ":" + mLabel.isAdd() + "@" + hashCode();
        }
    }

    @Override
    protected String getPageStatKey() {
        // Null while no label is set; otherwise the same key format that setLabel uses.
        return mLabel == null ? null : String.format("Page_Category_%s", mLabel.getId());
    }
}
