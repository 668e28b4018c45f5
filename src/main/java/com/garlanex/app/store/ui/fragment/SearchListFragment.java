/*
 * Shows search results for a single template category in a three-column grid inside a
 * NestedScrollView, with a footer that reports loading or the end of the list. loadSearchResults
 * asks SearchMission for the first page. onSearched fills the grid or, if nothing was found,
 * showEmpty reveals the empty layout and asks RecommendListMission for recommendations instead.
 * Scrolling near the end fires NestedScrollLoadMoreListener, and loadMore picks search or
 * recommend paging by whether the empty layout is visible. Each page callback treats a page of 20
 * or more as a sign that more may follow, and enables or disables the scroll listener and sets the
 * footer to match.
 */
package com.garlanex.app.store.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.data.RecommendListMission;
import com.garlanex.app.store.data.SearchMission;
import com.garlanex.app.store.ui.adapter.TemplateAdapter;
import com.garlanex.app.store.ui.view.NestedScrollLoadMoreListener;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.view.homepage.MakaSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchListFragment extends BaseFragment implements RecommendListMission.RecommendCallback, SearchMission.SearchCallback {
    private static final String TAG = "SearchListFragment";
    private static final String TITLE = "单品类搜索";

    /**
     * Number of columns in the result grid.
     */
    public static final int SPAN_COUNT = 3;
    /**
     * Footer states for setFooterState: spinner with text, end-of-list text only, or both hidden.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_NO_MORE = 1;
    private static final int STATE_HIDDEN = 2;

    private View rootView;
    private NestedScrollView scrollView;
    private CardView resultCard;
    private MakaSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TemplateAdapter adapter;
    private List<TemplateModel> templates;
    private TextView headerText;
    private LinearLayout emptyLayout, loadingLayout;
    private ProgressBar progressBar;
    private TextView moreTipsText;

    private SearchMission searchPresenter;
    private RecommendListMission recommendPresenter;

    private String type;
    private NestedScrollLoadMoreListener loadMoreListener;
    /**
     * Passed to TemplateAdapter when it is built; read from the arguments in onCreate.
     */
    private boolean isEdit = false;
    private String keyword;

    /**
     * 获取实例
     *
     * @param type 当前页面品类
     * @return
     */
    public static SearchListFragment newInstance(String type, boolean isEdit) {
        SearchListFragment listFragment = new SearchListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putBoolean("isEdit", isEdit);
        listFragment.setArguments(bundle);
        return listFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            isEdit = bundle.getBoolean("isEdit");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // initViews runs only on the first call; later calls reuse the cached view after
        // removeParent.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.view_recycler_inside_scroll, null);
            initViews();
        } else {
            removeParent(rootView);
        }
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        scrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
        resultCard = (CardView) rootView.findViewById(R.id.cv_search_list_card);
        refreshLayout = (MakaSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        headerText = (TextView) rootView.findViewById(R.id.header_search);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_no);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.bucket_progressBar);
        moreTipsText = (TextView) rootView.findViewById(R.id.more_tips);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off so the grid scrolls with the enclosing NestedScrollView, whose
        // scroll events drive paging through loadMoreListener.
        recyclerView.setNestedScrollingEnabled(false);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // With no keyword set yet there is nothing to search, so the spinner is stopped
                // right away.
                if (TextUtils.isEmpty(keyword)) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                loadSearchResults(keyword);
            }
        });

        // Built on the grid's layout manager and calls loadMore. The page callbacks turn it on or
        // off and clear its loading flag.
        loadMoreListener = new NestedScrollLoadMoreListener(layoutManager) {
            @Override
            public void onLoadMore(int current) {
                loadMore();
            }
        };
        scrollView.setOnScrollChangeListener(loadMoreListener);

        // 在此处初始化列表适配器
        initAdapter();
    }

    /**
     * 设置搜索参数
     *
     * @param type
     * @param keyword
     */
    public void setSearchParams(String type, String keyword) {
        // Only stores the values; the next loadSearchResults or refresh uses them.
        this.type = type;
        this.keyword = keyword;
    }

    /**
     * 初始化列表和适配器
     */
    private void initAdapter() {
        // 在此设置列表适配器
        if (templates == null) {
            templates = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new TemplateAdapter(getContext(), templates, isEdit);
            adapter.setSearchPage(true);
            adapter.setSource("单品类搜索");
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * 加载列表
     *
     * @param words
     */
    public void loadSearchResults(String words) {
        if (searchPresenter == null) {
            searchPresenter = new SearchMission(this);
        }

        // The result card is hidden only when nothing is shown yet, so existing results stay
        // visible during a refresh.
        if ((templates == null || templates.size() <= 0) && resultCard != null) resultCard.setVisibility(View.GONE);
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        searchPresenter.search(words, type);
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        // The footer spinner is shown before the request is sent. A visible empty layout means the
        // grid holds recommendations, so the recommend mission is asked for a page with -1 as its
        // page argument. Otherwise the search mission loads its next page.
        setFooterState(STATE_LOADING);
        if (searchPresenter == null) {
            searchPresenter = new SearchMission(this);
        }
        if (recommendPresenter == null) {
            recommendPresenter = new RecommendListMission(this);
        }
        if (emptyLayout.getVisibility() == View.VISIBLE) {
            recommendPresenter.loadPage(type, -1);
        } else {
            searchPresenter.loadMore();
        }
    }

    @Override
    public void onSearched(List<TemplateModel> templates, String more, String type) {
        refreshLayout.setRefreshing(false);
        if (templates.size() > 0) {
            headerText.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            // The count text more is coloured by a span that starts at 5, the length of the prefix
            // before it. For example, more "128" colours indices 5 up to 8.
            SpannableStringBuilder builder = new SpannableStringBuilder("共搜索到 " + more + " 个模板");
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#FF03A99E"));
            builder.setSpan(greenSpan, 5, more.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            headerText.setText(builder);

            // Replaces the list contents in place, since the adapter holds this same list object.
            this.templates.clear();
            this.templates.addAll(templates);

            adapter.notifyDataSetChanged();
            resultCard.setVisibility(View.VISIBLE);
            // A page of 20 or more keeps paging enabled with the footer hidden. For example, 15
            // results disables paging and shows the end-of-list text.
            if (templates.size() >= 20) {
                setFooterState(STATE_HIDDEN);
                loadMoreListener.setEnabled(true);
            } else {
                setFooterState(STATE_NO_MORE);
                loadMoreListener.setEnabled(false);
            }
        } else {
            showEmpty();
        }
    }

    /**
     * 显示空页面
     */
    private void showEmpty() {
        headerText.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        if (recommendPresenter == null) {
            recommendPresenter = new RecommendListMission(this);
        }
        // Scrolls back to the top so the empty message is in view before the recommendations load.
        scrollView.smoothScrollTo(0, 0);
        recommendPresenter.loadFirstPage(type);
    }

    @Override
    public void onLoaded(List<TemplateModel> templates, String type) {
        refreshLayout.setRefreshing(false);
        // Recommendations replace the current grid, and the card is hidden if the list is empty.
        this.templates.clear();
        this.templates.addAll(templates);
        adapter.notifyDataSetChanged();
        resultCard.setVisibility(this.templates.size() > 0 ? View.VISIBLE : View.GONE);
        if (templates.size() >= 20) {
            loadMoreListener.setEnabled(true);
            setFooterState(STATE_HIDDEN);
        } else {
            loadMoreListener.setEnabled(false);
            setFooterState(STATE_NO_MORE);
        }
    }

    @Override
    public void onMoreLoaded(List<TemplateModel> templates, String type) {
        // The footer is hidden first. For an empty page nothing else changes, so the footer stays
        // hidden and the listener is left as it was.
        refreshLayout.setRefreshing(false);
        setFooterState(STATE_HIDDEN);
        if (templates.size() > 0) {
            this.templates.addAll(templates);
            adapter.notifyDataSetChanged();
            loadMoreListener.setLoading(false);
            // The same 20-item rule decides whether paging continues after each appended page.
            if (templates.size() >= 20) {
                loadMoreListener.setEnabled(true);
                setFooterState(STATE_HIDDEN);
            } else {
                loadMoreListener.setEnabled(false);
                setFooterState(STATE_NO_MORE);
            }
        }
    }

    @Override
    public void onError(String error) {
        // A footer spinner that is still visible means a load-more request failed, so the footer
        // is hidden. Clearing the listener's loading flag lets a later scroll try again.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        resultCard.setVisibility(this.templates.size() > 0 ? View.VISIBLE : View.GONE);
        if (progressBar.getVisibility() == View.VISIBLE) {
            setFooterState(STATE_HIDDEN);
        }
        loadMoreListener.setLoading(false);
        Logger.log(TAG, error);
    }

    @Override
    public void onMore(List<TemplateModel> templates, String type) {
        // Same handling as onMoreLoaded, for pages that come from SearchMission.
        refreshLayout.setRefreshing(false);
        setFooterState(STATE_HIDDEN);
        if (templates.size() > 0) {
            this.templates.addAll(templates);
            adapter.notifyDataSetChanged();
            loadMoreListener.setLoading(false);
            // 是否启用无限下拉
            if (templates.size() >= 20) {
                setFooterState(STATE_HIDDEN);
                loadMoreListener.setEnabled(true);
            } else {
                // 已到最底
                setFooterState(STATE_NO_MORE);
                loadMoreListener.setEnabled(false);
            }
        }
    }

    /**
     * 设置底部项状态
     */
    private void setFooterState(int state) {
        // State values other than the three constants leave the footer unchanged.
        switch (state) {
            // 加载中
            case STATE_LOADING:
                progressBar.setVisibility(View.VISIBLE);
                moreTipsText.setVisibility(View.VISIBLE);
                moreTipsText.setText("加载更多");
                break;

            // 无更多
            case STATE_NO_MORE:
                progressBar.setVisibility(View.INVISIBLE);
                moreTipsText.setVisibility(View.VISIBLE);
                moreTipsText.setText("已经到底了");
                break;

            // 隐藏底部项
            case STATE_HIDDEN:
                progressBar.setVisibility(View.INVISIBLE);
                moreTipsText.setVisibility(View.INVISIBLE);
                break;
        }
    }

}
