/*
 * Shows the current user's projects for one tab ("all", "maka" or "poster") in a three-column
 * grid, with pull-to-refresh and paged loading as the user scrolls. loadData and loadMore ask
 * UserWorksMission for data, and it answers through onLoaded, onLoadedMore or onEmpty, which
 * update the shared projects list, the adapter and the footer. A page of 20 or more items keeps
 * load-more enabled, and a shorter page ends paging. Tapping an item opens WorksDialogFragment for
 * that project. cancelLoad drops the presenter and marks the list stale, so the next
 * reloadIfNeeded fetches again.
 */
package com.garlanex.app.store.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.store.data.UserWorksMission;
import com.garlanex.app.store.holder.CountHolder;
import com.garlanex.app.store.ui.adapter.ProjectListAdapter;
import com.garlanex.app.store.ui.view.NestedScrollLoadMoreListener;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.view.homepage.MakaSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkListFragment extends BaseFragment implements View.OnClickListener, UserWorksMission.UserWorksCallback {
    /**
     * Argument key for the tab string. The code compares its value against "all", "maka" and
     * "poster".
     */
    public static final String TYPE_KEY = "type";
    private static final String TAG = "WorkListFragment";
    /**
     * Footer states used only by showState. The values only need to differ from each other.
     */
    private static final int STATE_LOADING = 3,
            STATE_HIDDEN = 4,
            STATE_NO_MORE = 5,
            STATE_ERROR = 6;
    /**
     * Kept across view recreation so the layout is inflated and wired only once per fragment
     * instance.
     */
    private View rootView;
    private CardView worksCard;
    private MakaSwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private TextView noDataJumpView;
    private ProgressBar progressBar;
    private TextView moreTipsView;
    private String tabType;
    /**
     * The same list instance is handed to the adapter, so callbacks clear and refill it in place
     * and never replace it.
     */
    private List<MyProjectModel> projects;
    private ProjectListAdapter adapter;
    /**
     * Created lazily in loadData and set to null by cancelLoad, so a later load starts with a
     * fresh instance.
     */
    private UserWorksMission presenter;
    private NestedScrollLoadMoreListener loadMoreListener;
    /**
     * Set by cancelLoad so that reloadIfNeeded reloads even when items are already shown.
     */
    private boolean needReload = false;

    /**
     * The tab is stored in the arguments so it survives fragment recreation; onCreate reads it
     * back under the same key.
     */
    public static WorkListFragment newInstance(String tab) {
        WorkListFragment fragment = new WorkListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_KEY, tab);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            tabType = bundle.getString(TYPE_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A reused rootView must be detached from its old container first, because Android throws
        // if a view that still has a parent is added to another.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_work_list, null);
            initViews();
        } else {
            removeParent(rootView);
        }
        return rootView;
    }

    private void initViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.bucket_progressBar);
        moreTipsView = (TextView) rootView.findViewById(R.id.more_tips);
        worksCard = (CardView) rootView.findViewById(R.id.cv_works_card);
        refreshLayout = (MakaSwipeRefreshLayout) rootView.findViewById(R.id.works_refresh);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.sv_works_scroll_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_works_recycler_view);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_works_no_data);
        noDataJumpView = (TextView) rootView.findViewById(R.id.tv_works_no_data_jump);
        noDataJumpView.setOnClickListener(this);
        // Nested scrolling is off, so the outer NestedScrollView does the scrolling. That is why
        // the load-more listener is attached to the scroll view and not to the RecyclerView.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false because the swipe gesture has already shown the refresh spinner.
                loadData(false);
            }
        });
        loadMoreListener = new NestedScrollLoadMoreListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Skips paging while a refresh runs, so a page is not appended to a list that
                // onLoaded is about to replace.
                if (!refreshLayout.isRefreshing()) {
                    loadMore();
                }
            }
        };
        scrollView.setOnScrollChangeListener(loadMoreListener);
        setupAdapter();
    }

    private void setupAdapter() {
        // An unknown tab leaves the no-data button with its layout text. The adapter and its click
        // listener are created only once.
        if ("all".equals(tabType)) {
            noDataJumpView.setText(getResources().getString(R.string.text_go_store_fragment));
        } else if ("maka".equals(tabType)) {
            noDataJumpView.setText(getResources().getString(R.string.text_go_maka_store));
        } else if ("poster".equals(tabType)) {
            noDataJumpView.setText(getResources().getString(R.string.text_go_poster_store));
        }

        if (projects == null) {
            projects = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new ProjectListAdapter(getContext(), projects);
            recyclerView.setAdapter(adapter);
            adapter.setOnProjectClickListener(new ProjectListAdapter.ProjectClickListener() {
                @Override
                public void onProjectClick(int position) {
                    trackProjectItem(projects.get(position).getType());
                    // The tag lookup together with the isAdded check means a quick second tap does
                    // not show a second dialog on top of the first.
                    WorksDialogFragment fragment = (WorksDialogFragment) getChildFragmentManager().findFragmentByTag(WorksDialogFragment.class.getSimpleName());
                    if (fragment == null) {
                        fragment = WorksDialogFragment.newInstance(tabType, projects.get(position).getType(), position, projects.get(position));
                    }
                    if (!fragment.isAdded()) {
                        fragment.show(getChildFragmentManager(), WorksDialogFragment.class.getSimpleName());
                    }
                }
            });
        }
    }

    /**
     * The category is poster for "poster" items and H5 for all others. The source-tab entry is
     * left out when tabType matches none of the three tabs.
     */
    private void trackProjectItem(String type) {
        Map<String, String> map = new HashMap<>();
        map.put("类别", "poster".equals(type) ? "海报" : "H5");
        if ("all".equals(tabType)) {
            map.put("来源选项卡", "全部");
        } else if ("maka".equals(tabType)) {
            map.put("来源选项卡", "H5");
        } else if ("poster".equals(tabType)) {
            map.put("来源选项卡", "海报");
        }
        StatUtil.recordClickWithParams("NEW_PROJECT_ITEM", map);
    }

    /**
     * Loads when nothing has been loaded yet or after cancelLoad. The works card stays hidden
     * until onLoaded decides what to show. The views must already exist.
     */
    public void reloadIfNeeded() {
        if (projects == null || projects.size() == 0 || needReload) {
            needReload = false;
            worksCard.setVisibility(View.GONE);
            loadData(true);
        }
    }

    /**
     * With the presenter null, loadMore does nothing until loadData creates a new one.
     */
    public void cancelLoad() {
        needReload = true;
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
    }

    public void loadData(boolean manual) {
        // With manual true the spinner is turned on here. Swipe refresh passes false because the
        // spinner is already showing.
        if (refreshLayout != null && !refreshLayout.isRefreshing() && manual) {
            refreshLayout.setRefreshing(true);
        }
        showState(STATE_HIDDEN);
        if (presenter == null) {
            presenter = new UserWorksMission(this);
        }
        presenter.load(tabType);
    }

    private void loadMore() {
        if (presenter != null) {
            showState(STATE_LOADING);
            presenter.loadMore();
        }
    }

    /**
     * Drives the footer below the grid. Any other value leaves the footer unchanged.
     */
    private void showState(int state) {
        switch (state) {
            case STATE_LOADING:
                progressBar.setVisibility(View.VISIBLE);
                moreTipsView.setVisibility(View.VISIBLE);
                moreTipsView.setText(R.string.text_loading);
                break;
            case STATE_HIDDEN:
                progressBar.setVisibility(View.INVISIBLE);
                moreTipsView.setVisibility(View.INVISIBLE);
                break;
            case STATE_NO_MORE:
                progressBar.setVisibility(View.GONE);
                moreTipsView.setVisibility(View.VISIBLE);
                moreTipsView.setText(R.string.text_no_more);
                break;
            case STATE_ERROR:
                progressBar.setVisibility(View.INVISIBLE);
                moreTipsView.setVisibility(View.VISIBLE);
                moreTipsView.setText(R.string.text_network_error);
                break;
        }
    }

    /**
     * Replaces the list with the first page. For example, 20 items keeps load-more on with the
     * footer hidden, 7 items turns it off and shows "no more", and 0 items shows the no-data
     * layout in place of the grid.
     */
    @Override
    public void onLoaded(List<MyProjectModel> response) {
        refreshLayout.setRefreshing(false);
        projects.clear();
        projects.addAll(response);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        if (response.size() > 0) {
            scrollView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            worksCard.setVisibility(View.VISIBLE);
            if (response.size() >= 20) {
                loadMoreListener.setEnabled(true);
                showState(STATE_HIDDEN);
            } else {
                loadMoreListener.setEnabled(false);
                showState(STATE_NO_MORE);
            }
        } else {
            scrollView.setVisibility(View.GONE);
            worksCard.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends a page and clears the listener's loading flag so the next scroll can trigger again.
     * For example, 20 + 13 gives 33 items; the page of 13 is under 20, so paging stops.
     */
    @Override
    public void onLoadedMore(List<MyProjectModel> response) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        showState(STATE_HIDDEN);
        if (response.size()>=0) {
            projects.addAll(response);
            adapter.notifyDataSetChanged();
            loadMoreListener.setLoading(false);
            if (response.size() >= 20) {
                showState(STATE_HIDDEN);
                loadMoreListener.setEnabled(true);
            } else {
                showState(STATE_NO_MORE);
                loadMoreListener.setEnabled(false);
            }
        }
    }

    /**
     * If the listener was loading, the failure came from loadMore: the flag is cleared so a later
     * scroll retries, and an error footer is shown. The card is hidden only when the list is
     * empty, so existing items stay visible after a failed refresh.
     */
    @Override
    public void onEmpty() {
        if (projects.size() <= 0) {
            worksCard.setVisibility(View.GONE);
        }
        refreshLayout.setRefreshing(false);
        if (loadMoreListener.isLoading()) {
            loadMoreListener.setLoading(false);
            showState(STATE_ERROR);
        } else {
            showState(STATE_HIDDEN);
        }
    }

    /**
     * For "all", the store is shown inside HomeActivity only when that is the host. The other tabs
     * open HomeActivity and post CountHolder 0 for "maka" or 1 for "poster" on the EventBus.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_works_no_data_jump:
                Map<String, String> map = new HashMap<>();
                if ("all".equals(tabType)) {
                    map.put("类别", "全部");
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).showTemplateStore();
                    }
                } else if ("maka".equals(tabType)) {
                    map.put("类别", "H5");
                    HomeActivity.open(getContext(), 0);
                    EventBus.getDefault().post(new CountHolder(0));
                } else if ("poster".equals(tabType)) {
                    map.put("类别", "海报");
                    HomeActivity.open(getContext(), 0);
                    EventBus.getDefault().post(new CountHolder(1));
                }
                StatUtil.recordClickWithParams("NEW_PROJECT_GOSTORE", map);
                break;
        }
    }

    /**
     * Drops the presenter before teardown so no further loads are issued through it.
     */
    @Override
    public void onDestroy() {
        cancelLoad();
        super.onDestroy();
    }
}
