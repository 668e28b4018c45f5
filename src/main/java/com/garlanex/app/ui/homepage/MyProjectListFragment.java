/*
 * Shows the logged-in user's projects in a swipe-to-refresh RecyclerView, loading pages through
 * MyProjectPresenter and applying the results on the main thread through mHandler. A load starts
 * from onRefresh or onLoadMoreRequested, and the presenter is handed mHandler. The handler reads
 * rows from mTempleList, which only setmTempleList assigns, and its message codes send them to
 * onDataLoaded, onMoreDataLoaded or an inline replace. After each fill, setLoadMore swaps the
 * RecyclerView's adapter for a load-more wrapper or a no-more-data footer wrapper, while
 * showEmptyView swaps in an empty-state wrapper. Deletion runs from showDeleteDialog to
 * onRemindItemClick to the presenter, and DELETE_SUCCESS then removes the row at mCurrentPosition
 * and reloads.
 */
package com.garlanex.app.ui.homepage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.adapter.MyProjectRecyclerAdapter;
import com.garlanex.app.presenter.MyProjectPresenter;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.store.base.adapter.EmptyWrapperAdapter;
import com.garlanex.app.store.base.adapter.HeaderFooterAdapter;
import com.garlanex.app.store.base.adapter.LoadMoreWrapperAdapter;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.myproject.TaskQueue;
import com.garlanex.app.util.toast.RemindDialog;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.view.ToolBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyProjectListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LoadMoreWrapperAdapter.LoadMoreListener, RemindDialog.OnRemindItemClickListener, RemindDialog.OnDialogKeyListener{
    private static final String TAG = "MyProjectListFragment";
    /**
     * Message codes that mHandler switches on; the presenter is given mHandler, so these values
     * are the contract for the results it posts back.
     */
    public static final int GET_PDATA_SUCCESS = 6;
    public static final int GET_PDATA_FAIL = 7;
    public static final int DELETE_SUCCESS = 4;
    public static final int REFRESH_RED_EVENTS = 8;
    public static final int DELETE_FAIL = 5;
    private LinearLayoutManager mLayoutManager;
    public RecyclerView mListView;
    private MyProjectRecyclerAdapter mAdapter;
    private View mEmpty;
    private View  mView;
    private View mNoMoreDataFooter;
    private SwipeRefreshLayout mRefreshContainer;
    private MyProjectPresenter mMyProjectPresenter;
    private List<MyProjectModel> mTempleList;
    private String mUid;
    private TextView mToDesign;
    private HomeActivity mContext;
    /**
     * Adapter index read by the delete request, DELETE_SUCCESS and GET_PDATA_SUCCESS, so it must
     * point at the chosen row before a delete or edit flow starts.
     */
    private int mCurrentPosition;
    private RemindDialog mRemindAlertDialog;
    /**
     * True from onRefresh until onDataLoaded finishes; while it is set, onLoadMoreRequested starts
     * no next page, so a page append can't interleave with a first-page reload.
     */
    private boolean onRefresh;
    /**
     * Paging params rebuilt in onCreate from saved state and passed to the presenter in
     * setViewData.
     */
    private Map<String, String> saveParam;
    private HomeMyCenterFragment mHoneMyProjectFragment;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Messages can arrive after the fragment is detached; with no activity, the views and
            // the progress dialog are left alone. Otherwise the progress dialog is closed for
            // every code before the switch.
            if (getActivity() == null)
                return;
            ((MakaCommonActivity) getActivity())
                    .closeProgressDialog();

            switch (msg.what) {
                case DELETE_FAIL:
                    ((MakaCommonActivity) getActivity()).closeProgressDialog();
                    ToastUtil.showToast(R.string.maka_delete_project_fail);
                    break;
                case DELETE_SUCCESS:

                    ((MakaCommonActivity) getActivity()).closeProgressDialog();
                    // Removes the row the delete was for and shows the empty state if it was the
                    // last one; onRefresh then reloads the first page.
                    mAdapter.removeItem(mAdapter.getItem(mCurrentPosition));
                    mAdapter.notifyDataSetChanged();
                    if (mAdapter.getItemCount() == 0) {
                        showEmptyView();
                    }

                    onRefresh();


                    break;
                case GET_PDATA_FAIL:
                    ToastUtil
                    .showToast(R.string.maka_get_pdata_fail);
                    break;
                case GET_PDATA_SUCCESS:
                    // Reads the row at mCurrentPosition, which must still be valid when this
                    // message arrives.
                    MyProjectModel modelRedB = mAdapter.getItem(mCurrentPosition);


                    // 跳转到制作过程中 编辑
                        EditProjectActivity.open(getActivity(),
                                modelRedB);
                    break;
                // Code 100 replaces the list with mTempleList when it has rows; with none, it
                // keeps the current items and only toggles the empty view from the adapter's
                // count.
                case 100:
                    mRefreshContainer.setEnabled(true);
                    if (mTempleList == null || mTempleList.size() == 0) {
                        mRefreshContainer.setEnabled(true);

                        if (mAdapter.getItemCount() == 0) {
                            showEmptyView();
                        } else {
                            hideEmptyView();
                        }
                    } else {
                        if (mAdapter.getItemCount() > 0) {
                            mAdapter.clearItems();
                        }
                        hideEmptyView();
                        // The rows are copied because mTempleList is cleared right after, and
                        // setLoadMore has to run before that clear because it reads mTempleList's
                        // size to choose the footer.
                        mAdapter.appendItems(new ArrayList<>(mTempleList));
                        setLoadMore();
                        mTempleList.clear();
                    }
                    break;
                case 101:
                    onDataLoaded(mTempleList);
                    break;
                case 102:
                    onMoreDataLoaded(mTempleList);
                    break;
                case REFRESH_RED_EVENTS: {
                    if (mAdapter != null) {
                        // The presenter flags unread projects among the loaded items, and the
                        // adapter gets a copy of the resulting id list.
                        mMyProjectPresenter.markRedProjects(mAdapter.getItems());
                        mAdapter.setUnreadIds(new ArrayList<String>(mMyProjectPresenter.getRedProjectIds()));
                    }
                    //通知activity更新红点
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).setRed(mMyProjectPresenter.hasRedProjects());
                    }
                    break;
                }

            }
        }

        ;
    };

    /**
     * Appends a further page. An empty page puts the bare adapter back, which drops the load-more
     * footer so no further page is requested; otherwise the copy, setLoadMore, then clear order is
     * the same as for code 100.
     */
    private void onMoreDataLoaded(List<MyProjectModel> data) {
        mRefreshContainer.setEnabled(true);
        if (data == null || data.size() == 0) {
            mListView.setAdapter(mAdapter);
            return;
        }
        mAdapter.appendItems(new ArrayList<>(data));
        setLoadMore();
        data.clear();
    }

    /**
     * Applies a first-page load: stops the spinner, re-enables swipe and replaces all items.
     * onRefresh is cleared on both the empty path and the filled path, so load-more works again
     * afterwards.
     */
    private void onDataLoaded(List<MyProjectModel> data) {
        mRefreshContainer.setRefreshing(false);
        mRefreshContainer.setEnabled(true);
        if (data == null || data.size() == 0) {
            mAdapter.clearItems();
            if (mAdapter.getItemCount() == 0) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
            onRefresh = false;
            return;
        }
        mAdapter.clearItems();
        hideEmptyView();
        mAdapter.appendItems(new ArrayList<>(data));
        setLoadMore();
        data.clear();
        onRefresh = false;
    }

    /**
     * Wraps mAdapter so the RecyclerView shows mEmpty when there are no rows; this replaces
     * whatever wrapper setLoadMore had set.
     */
    private void showEmptyView() {
        mEmpty.setVisibility(View.VISIBLE);
        EmptyWrapperAdapter emptyWrapperAdapter = new EmptyWrapperAdapter<>(mAdapter);
        emptyWrapperAdapter.setEmptyView(mEmpty);
        mListView.setAdapter(emptyWrapperAdapter);
    }

    private void hideEmptyView() {
        mEmpty.setVisibility(View.GONE);
    }

    /**
     * Chooses the footer from the size of the page just received in mTempleList, where a non-zero
     * multiple of 10 (the per_page size) means more may follow. For example, 10 rows give the
     * load-more wrapper with bucket_progress_bar and this fragment as listener, while 7 rows give
     * the no-more-data footer. The first fully visible position is read before the swap and
     * scrolled back to, because setAdapter resets the scroll.
     */
    private void setLoadMore() {
        int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        Log.d(TAG, "setLoadMore:position=" + position);
        if (mTempleList.size() != 0 && mTempleList.size() % 10 == 0) {
            LoadMoreWrapperAdapter loadMoreWrapperAdapter = new LoadMoreWrapperAdapter<>(mAdapter);
            loadMoreWrapperAdapter.setLoadMoreListener(this);
            loadMoreWrapperAdapter.setLoadMoreLayoutId(R.layout.bucket_progress_bar);
            mListView.setAdapter(loadMoreWrapperAdapter);
        } else {
            HeaderFooterAdapter headerFooterAdapter = new HeaderFooterAdapter<>(mAdapter);
            // The footer view is inflated once and reused across wrappers.
            if (mNoMoreDataFooter == null) {
                mNoMoreDataFooter = LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data, mListView, false);
            }
            headerFooterAdapter.addFooterView(mNoMoreDataFooter);
            mListView.setAdapter(headerFooterAdapter);
        }
        mListView.scrollToPosition(position);
        Log.d(TAG, "setLoadMore:position=" + mLayoutManager.findFirstCompletelyVisibleItemPosition());
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.i(TAG, "on save instance"
        );
        // Saves only the current page number, under "index"; onCreate rebuilds the rest of the
        // params around it.
        if (mMyProjectPresenter != null && mMyProjectPresenter.getParams() != null)
            outState.putString("index", mMyProjectPresenter.getParams().get("page_number"));

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "------on create" + savedInstanceState);
        // On re-creation the params are rebuilt with per_page 10, the same page size that
        // setLoadMore tests against, plus the saved page number; setViewData then hands them to
        // the presenter.
        if (savedInstanceState != null) {
            saveParam = new HashMap<>();
            saveParam.put("dataType", "json_url");
            saveParam.put("per_page", "10");
            saveParam.put("page_number", savedInstanceState.getString("index"));
            Log.i(TAG, "------pageNumber" + savedInstanceState.getString("index"));
        }
        TaskQueue.TASK_QUEUE.onCreate(this);
    }

    public static MyProjectListFragment newInstance(ToolBarView toolBarView) {
        return new MyProjectListFragment();
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {



        // mView is built once and kept across view re-creation, and a null mRefreshContainer marks
        // the first call. initView must run before setViewData, because it sets mListView and
        // mToDesign.
        if(mRefreshContainer==null){
            // 初始化View
            mView = View.inflate(getActivity(),
                    R.layout.view_recycler_list, null);

            mRefreshContainer = (SwipeRefreshLayout) mView
                    .findViewById(R.id.refresh_container);

            initView();
            setViewData();
        }else{

            // A reused view may still be attached to the old container, and a view can have only
            // one parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }


        return mView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setHomeProjectFragment(HomeMyCenterFragment projectFragment) {
        this.mHoneMyProjectFragment = projectFragment;
    }

    private void setViewData() {
        Log.i(TAG, "------setViewData" );
        mRefreshContainer.setOnRefreshListener(this);
        // Swipe stays disabled until a load result re-enables it in the handler.
        mRefreshContainer.setEnabled(false);

        mAdapter = new MyProjectRecyclerAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setPadding(0, 0, 0, 0);
        mListView.setContentDescription("myprojectListView");

        mToDesign.setOnClickListener(this);

        // The presenter is built with the host activity cast to MakaCommonActivity, and saved
        // paging params, when present, are passed to it.
        mMyProjectPresenter = new MyProjectPresenter((MakaCommonActivity) getActivity());
        if (saveParam != null) {
            mMyProjectPresenter.setParams(saveParam);
        }
        if (UserSession.isLoggedIn())
            mUid = UserSession.getInstance().getUid();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means the host must be a HomeActivity; mContext is what showDeleteDialog builds
        // its dialog with.
        this.mContext = (HomeActivity) activity;


    }


    private void initView() {
        mListView = (RecyclerView) mRefreshContainer.findViewById(R.id.list_view);
        mLayoutManager = new LinearLayoutManager(null, LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(mLayoutManager);
        // Inflated against mListView to get layout params but not attached; showEmptyView later
        // hands it to the empty wrapper.
        mEmpty = LayoutInflater.from(getContext()).inflate(R.layout.view_empty_my_project, mListView, false);
        mToDesign = (TextView) mEmpty
                .findViewById(R.id.to_design);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onResume() {
        super.onResume();


        // Each resume reloads the first page. The fragment then registers itself in slot 0 of the
        // list held by the activity's second fragment, which must be a HomeMyCenterFragment.
        onRefresh();

        Log.i(TAG, "----onResume----->");
        if(getActivity() instanceof HomeActivity){
            ((HomeMyCenterFragment)((HomeActivity) getActivity()).mFragments[1]).mMyProjectListFragments.set(0, this);
        }

    }


    /**
     * Posts the result to a handler on the main looper, so it can be called from any thread; that
     * handler stops when the fragment has no activity or the result is null. A red value of "1"
     * turns on the activity's red dot, and the app and PC flags go to the parent fragment's
     * toolbar when one has been set.
     */
    public void setRed(BaseListDataModel.Result<MyProjectModel> obj) {
        Message msg = new Message();
        msg.obj = obj;

        Handler handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                HomeActivity homeActivity = (HomeActivity) getActivity();

                if (homeActivity == null)
                    return;

                BaseListDataModel.Result result = (BaseListDataModel.Result) msg.obj;

                if (result == null)
                    return;

                homeActivity.setRed("1".equals(result.getRed()));

                if(mHoneMyProjectFragment != null){
                    mHoneMyProjectFragment.setToolBarViewRed(result.getRed_app() ,result.getRed_pc());
                }
            }


        };

        handler.sendMessage(msg);

    }

    @Override
    public void onRefresh() {
        // 此处获取数据
        boolean loggin = UserSession.isLoggedIn();
        Log.i(TAG, "onRefresh:" + loggin);
        onRefresh = true;


        // Only a logged-in user triggers a load; swipe is disabled until the handler reports the
        // result, which blocks a second pull while this one runs.
        if (loggin) {
            mRefreshContainer.setEnabled(false);
            mMyProjectPresenter.loadFirstPageNoRed(this, mHandler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops any running refresh spinner when the fragment pauses.
        mRefreshContainer.setRefreshing(false);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public List<MyProjectModel> getmTempleLists() {
        return mTempleList;
    }

    public void setmTempleList(List<MyProjectModel> list) {
        mTempleList = list;

    }

    public void setRedPidList(List<String> mRedPidList) {

            mAdapter.setUnreadIds(mRedPidList);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.to_design:
                // The empty-state button asks the home activity to show its create screen.
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity)getActivity()).showCreate();
                }
            default:
                break;


        }

    }

    public void showDeleteDialog(String[] buttons, String title) {

        if (mContext != null) {
            // The dialog is created once and reused; nothing is shown until onAttach has set
            // mContext.
            if (mRemindAlertDialog == null) {
                mRemindAlertDialog = new RemindDialog(mContext);
                mRemindAlertDialog.setKeyListener(this);
            }

            mRemindAlertDialog.showContent(buttons, "", title, -1, this);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, int flags,
                         KeyEvent event) {
        // Returning false leaves key events to the dialog's default handling.
        return false;
    }

    @Override
    public void onRemindItemClick(int which, int dialogId) {
        // Button index 0 confirms: the presenter deletes the project at mCurrentPosition, and
        // mHandler handles the outcome as DELETE_SUCCESS or DELETE_FAIL.
        if (which == 0) {
            mMyProjectPresenter.deleteProject(mAdapter.getItem(mCurrentPosition).getId(), mHandler);
        }

    }



    public void stopRefresh() {
        // The null check lets this run before the view exists, and only a spinner that is running
        // is touched.
        if (mRefreshContainer != null && mRefreshContainer.isRefreshing()) {
            Log.i(TAG, "stop refresh");
            mRefreshContainer.setRefreshing(false);
        }
    }


    @Override
    public void onLoadMoreRequested() {
        // Fetches the next page only when the presenter has params, the user is logged in and no
        // first-page reload is in progress; swipe is disabled until the result arrives.
        if (mMyProjectPresenter.getParams() != null && UserSession.isLoggedIn() && !onRefresh) {
            Log.i(TAG, "onLoadMore");
            mRefreshContainer.setEnabled(false);
            mMyProjectPresenter.loadNextPage(this, mHandler);
        }
    }
}
