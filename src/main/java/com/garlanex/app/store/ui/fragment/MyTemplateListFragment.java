/*
 * Shows the user's templates of one type in a three-column grid and loads them page by page
 * through UserTemplatesMission. Views are looked up by id only when rootView is first inflated,
 * and later onCreateView calls reuse that hierarchy and its listeners. The presenter reports the
 * first page to onLoaded and later pages to onLoadedMore, and both update the templates list that
 * the adapter also holds. The scroll listener asks for further pages, and pull-to-refresh reloads
 * from the first page.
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
import com.garlanex.app.store.data.UserTemplatesMission;
import com.garlanex.app.store.holder.CountHolder;
import com.garlanex.app.store.model.UserTemplatesModel;
import com.garlanex.app.store.ui.adapter.UserTemplatesAdapter;
import com.garlanex.app.store.ui.view.NestedScrollLoadMoreListener;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.rx.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * template list fragment
 * */

public class MyTemplateListFragment extends BaseFragment implements View.OnClickListener, UserTemplatesMission.UserTemplatesCallback {

    private final static String TAG = "MyTemplateListFragment";

    /**
     * Bundle key under which newInstance stores the type and onCreate reads it back.
     */
    private static final String TYPE_KEY = "type";

    /**
     * Footer states passed to showLoadState; only the fact that the four values differ matters.
     */
    private static final int STATE_LOADING          = 3;

    private static final int STATE_LOAD_COMPLETE    = 4;

    private static final int STATE_NO_MORE          = 5;

    private static final int STATE_EMPTY            = 6;

    private View rootView;

    private RecyclerView recyclerView;

    private LinearLayout noDataLayout;

    private ProgressBar loadMoreProgressBar;

    private TextView loadingTextView;

    private SwipeRefreshLayout refreshLayout;

    private CardView cardView;

    private NestedScrollView scrollView;

    private UserTemplatesMission presenter;

    private UserTemplatesAdapter adapter;

    /**
     * Shared with UserTemplatesAdapter, so page results are copied in with clear and addAll
     * instead of replacing the list.
     */
    private List<UserTemplatesModel.DataBean> templates;

    private TextView tipsText;

    private TextView noDataButton;

    private String type;

    private NestedScrollLoadMoreListener scrollListener;

    /**
     * Stores the type in the arguments bundle, where the framework keeps it if it recreates the
     * fragment.
     */
    public static MyTemplateListFragment newInstance(String type) {

        MyTemplateListFragment fragment = new MyTemplateListFragment();
        Bundle args = new Bundle();
        args.putString(TYPE_KEY, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            type = args.getString(TYPE_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Views, listeners and the first request are set up only on the first inflate; later calls
        // only detach the kept root from its old parent.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_my_template_list, null);
            initViews();
        } else {
            removeParent(rootView);
        }

        return rootView;
    }

    /**
     * Nested scrolling is turned off on the grid so the outer NestedScrollView scrolls and its
     * listener triggers paging, except while a refresh is running.
     */
    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.templates_refresh);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.sv_templates_scroll_view);
        cardView = (CardView) rootView.findViewById(R.id.cv_templates_card);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_templates_recycler_view);
        loadMoreProgressBar = (ProgressBar) rootView.findViewById(R.id.bucket_progressBar);
        loadingTextView = (TextView) rootView.findViewById(R.id.more_tips);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_template_no_data);
        tipsText = (TextView) rootView.findViewById(R.id.tv_template_no_text);
        noDataButton = (TextView) rootView.findViewById(R.id.tv_template_jump);
        noDataButton.setOnClickListener(this);

        GridLayoutManager linManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linManager);
        recyclerView.setNestedScrollingEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A short page turns paging off, so a refresh turns it back on before reloading.
                scrollListener.setEnabled(true);
                loadData();
            }
        });

        // scroll listener
        scrollListener = new NestedScrollLoadMoreListener(linManager) {
            @Override
            public void onLoadMore(int page) {
                // 防止下拉既加载更多
                if (!refreshLayout.isRefreshing()) {
                    loadMore();
                }
            }
        };
        scrollView.setOnScrollChangeListener(scrollListener);
        initData();
    }

    /**
     * Hides the card and resets the footer before the first request, so no stale state shows while
     * it loads.
     */
    private void initData() {
        templates = new ArrayList<>();
        if (adapter == null) {
            adapter = new UserTemplatesAdapter(getActivity(), templates);
            recyclerView.setAdapter(adapter);
        }

        resetView();

        loadData();
    }

    /**
     * The presenter is created once with this fragment as its callback, and the type is passed
     * again on every first-page load.
     */
    private void loadData() {
        if (presenter == null) {
            presenter = new UserTemplatesMission(this);
        }
        presenter.load(this.type);
    }

    /**
     * The footer shows "loading" before the next page is requested; without a presenter nothing is
     * requested.
     */
    private void loadMore() {
        showLoadState(STATE_LOADING);
        if (presenter != null) {
            presenter.loadMore();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_template_jump:
                HomeActivity.open(getContext(), 0);
                // Posts index 0 for "maka" and 1 for any other type, including a null one.
                EventBus.getInstance().post(new CountHolder(!"maka".equals(type) ? 1 : 0));
                break;
            default:
                break;
        }
    }

    private void resetView() {
        cardView.setVisibility(View.GONE);

        showLoadState(STATE_LOAD_COMPLETE);
    }

    /**
     * A full page of 20 keeps paging on, while 12 items turn it off and show "no more". An empty
     * result shows the empty layout but leaves any items already in the list.
     */
    @Override
    public void onLoaded(List<UserTemplatesModel.DataBean> models) {
        refreshLayout.setRefreshing(false);
        if (models != null && models.size() > 0) {
            templates.clear();
            templates.addAll(models);
            adapter.notifyDataSetChanged();

            cardView.setVisibility(View.VISIBLE);

            if (models.size() >= 20) {
                showLoadState(STATE_LOAD_COMPLETE);
                scrollListener.setEnabled(true);
                // Clearing the in-flight flag lets the scroll listener ask for a page again after
                // a refresh.
                scrollListener.setLoading(false);
            } else {
                scrollListener.setEnabled(false);
                scrollListener.setLoading(false);

                showLoadState(STATE_NO_MORE);
            }
        } else {
            showLoadState(STATE_EMPTY);
        }
    }

    @Override
    public void onLoadedMore(List<UserTemplatesModel.DataBean> models) {
        showLoadState(STATE_LOAD_COMPLETE);
        if (models.size() < 0)
            return;

        templates.addAll(models);
        adapter.notifyDataSetChanged();
        scrollListener.setLoading(false);

        if (models.size() >= 20) {
            scrollListener.setEnabled(true);
            scrollListener.setLoading(false);
            showLoadState(STATE_LOAD_COMPLETE);
        } else {
            scrollListener.setEnabled(false);
            scrollListener.setLoading(false);
            showLoadState(STATE_NO_MORE);
        }
    }

    @Override
    public void onEmpty() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);;
        }
    }

    private void showLoadState(int state) {
        // INVISIBLE keeps the footer's space in the layout, while GONE removes it. STATE_EMPTY
        // changes only the empty-state texts and the visibility of the layout and card, so the
        // footer keeps its previous state.
        switch (state) {
            case STATE_LOADING:
                loadMoreProgressBar.setVisibility(View.VISIBLE);
                loadingTextView.setVisibility(View.VISIBLE);
                loadingTextView.setText(getResources().getString(R.string.text_loading));
                break;
            case STATE_LOAD_COMPLETE:
                loadMoreProgressBar.setVisibility(View.INVISIBLE);
                loadingTextView.setVisibility(View.INVISIBLE);
                noDataLayout.setVisibility(View.GONE);

                loadingTextView.setText(getResources().getString(R.string.text_no_more));
                break;
            case STATE_NO_MORE:
                noDataLayout.setVisibility(View.GONE);
                loadMoreProgressBar.setVisibility(View.GONE);
                loadingTextView.setVisibility(View.VISIBLE);
                loadingTextView.setText(getResources().getString(R.string.text_no_more));
                break;
            case STATE_EMPTY:
                tipsText.setText("maka".equals(type) ? getString(R.string.text_have_no_buy_maka_template) : getString(R.string.text_have_no_buy_poster_template));
                noDataButton.setText("maka".equals(type) ? getResources().getString(R.string.text_go_maka_store) : getResources().getString(R.string.text_go_poster_store));
                noDataLayout.setVisibility(View.VISIBLE);
                cardView.setVisibility(View.GONE);
            default: break;
        }
    }
}
