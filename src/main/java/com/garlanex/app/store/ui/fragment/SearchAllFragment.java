/*
 * Shows search results across two template categories, each in its own horizontal card, and falls
 * back to recommended templates when both categories come back empty. reloadData clears both
 * lists, resets paging and asks SearchMission once per category. onSearched counts the two answers
 * in responseCount; once both are in, it shows the non-empty cards or, if both are empty, starts
 * RecommendListMission for both categories. Recommendation results arrive in onLoaded, which shows
 * the no-data banner, and the banner's visibility then decides whether later paging goes to the
 * recommend or the search mission. Position callbacks from the adapters drive paging per category,
 * guarded by the NoMore and Loading flags.
 */
package com.garlanex.app.store.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.data.RecommendListMission;
import com.garlanex.app.store.data.SearchMission;
import com.garlanex.app.store.ui.activity.StoreTemplatesActivity;
import com.garlanex.app.store.ui.adapter.TemplateAdapter;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.activity.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果页
 * 全品类
 */

public class SearchAllFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RecommendListMission.RecommendCallback, SearchMission.SearchCallback {
    public static final String KEY_TYPE = "type";
    public static final String KEY_WORDS = "words";
    private static final String TAG = "SearchAllFragment";
    private static final String EMPTY = "";
    /**
     * mode records which source filled the cards last. onClick uses it to decide whether the
     * keyword is passed on to the full list screen.
     */
    private static final int MODE_SEARCH = 1;
    private static final int MODE_RECOMMEND = 2;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;

    private int mode = MODE_SEARCH;

    private CardView makaCard;
    private TextView makaTitle;
    private RecyclerView makaList;
    private TemplateAdapter makaAdapter;
    private List<TemplateModel> makaTemplates;
    /**
     * Per-category paging state. NoMore is set when a page comes back empty, and Loading blocks a
     * second request until a callback clears it. Separate page counters are kept for search and
     * for recommend paging.
     */
    private boolean makaNoMore, makaLoading;
    private int makaSearchPage, makaRecommendPage;

    private CardView posterCard;
    private TextView posterTitle;
    private RecyclerView posterList;
    private TemplateAdapter posterAdapter;
    private List<TemplateModel> posterTemplates;
    private boolean posterNoMore, posterLoading;
    private int posterSearchPage, posterRecommendPage;

    private LinearLayout noDataLayout;
    private SearchMission searchPresenter;
    private RecommendListMission recommendPresenter;

    private String type;
    private String keyword;
    /**
     * Counts category answers in the current round. It is reset to 0 before each pair of requests,
     * so a value of 2 means both categories have answered.
     */
    private int responseCount;

    @Override
    public void onRefresh() {
        reloadData(keyword);
    }

    /**
     * 获取实例
     *
     * @param type 品类
     * @return
     */
    public static SearchAllFragment newInstance(String type) {
        SearchAllFragment listFragment = new SearchAllFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, type);
        listFragment.setArguments(bundle);
        return listFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString(KEY_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // initViews, and with it initAdapters, runs only on the first call; later calls reuse the
        // cached view after removeParent.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_search_all, null);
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
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        makaCard = (CardView) rootView.findViewById(R.id.cv_search_maka);
        makaTitle = (TextView) rootView.findViewById(R.id.tv_search_title_maka);
        makaList = (RecyclerView) rootView.findViewById(R.id.rv_search_maka);
        // Both cards start hidden and are shown only once results for their category have arrived.
        makaCard.setVisibility(View.GONE);
        posterCard = (CardView) rootView.findViewById(R.id.cv_search_poster);
        posterTitle = (TextView) rootView.findViewById(R.id.tv_search_title_poster);
        posterList = (RecyclerView) rootView.findViewById(R.id.rv_search_poster);
        posterCard.setVisibility(View.GONE);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_no_data);

        // 设置刷新监听
        refreshLayout.setOnRefreshListener(this);
        rootView.findViewById(R.id.tv_search_all_maka).setOnClickListener(this);
        rootView.findViewById(R.id.tv_search_all_poster).setOnClickListener(this);

        // 初始化适配器
        initAdapters();
    }

    /**
     * 设置适配器
     */
    private void initAdapters() {
        // 在此设置列表适配器
        if (makaTemplates == null) {
            makaTemplates = new ArrayList<>();
        }
        // Lists and adapters are created once and kept. The callbacks below clear and refill the
        // same list objects the adapters hold, then notify the adapters.
        if (makaAdapter == null) {
            LinearLayoutManager managerMaka = new LinearLayoutManager(getContext());
            managerMaka.setOrientation(LinearLayoutManager.HORIZONTAL);
            makaAdapter = new TemplateAdapter(getContext(), makaTemplates, false);
            makaAdapter.setCategory("maka");
            makaAdapter.setSearchMode(true);
            makaAdapter.setSource("全品类搜索");
            makaList.setLayoutManager(managerMaka);
            makaList.setAdapter(makaAdapter);

            // 设置分页加载监听
            makaAdapter.setListener(new TemplateAdapter.OnTemplateClickListener() {
                @Override
                public void onTemplateClick(int position) {

                    // 分页
                    if (!makaNoMore && !makaLoading && (makaTemplates.size() - position) < 10) {
                        // Paging fires when the reported position is within 10 of the list end:
                        // for example, 20 items at position 12 gives 8 < 10. A visible banner
                        // means the card holds recommendations, so the next recommend page is
                        // requested; otherwise the next search page is requested. The counter
                        // value is sent and then incremented, so after reloadData the first
                        // request sends page 1 and the next sends page 2.
                        makaLoading = true;
                        if (noDataLayout.getVisibility() == View.VISIBLE) {
                            recommendPresenter.loadPage("maka", makaRecommendPage);
                            makaRecommendPage++;
                        } else {
                            searchPresenter.loadPage("maka", makaSearchPage);
                            makaSearchPage++;
                        }
                    }
                }
            });
        }
        if (posterTemplates == null) {
            posterTemplates = new ArrayList<>();
        }
        if (posterAdapter == null) {
            LinearLayoutManager managerPoster = new LinearLayoutManager(getContext());
            managerPoster.setOrientation(LinearLayoutManager.HORIZONTAL);
            posterAdapter = new TemplateAdapter(getContext(), posterTemplates, false);
            posterAdapter.setCategory("poster");
            posterAdapter.setSearchMode(true);
            posterAdapter.setSource("全品类搜索");
            posterList.setLayoutManager(managerPoster);
            posterList.setAdapter(posterAdapter);

            // 设置分页加载监听
            posterAdapter.setListener(new TemplateAdapter.OnTemplateClickListener() {
                @Override
                public void onTemplateClick(int position) {

                    // 分页
                    if (!posterNoMore && !posterLoading && (posterTemplates.size() - position) < 10) {
                        // Same rule as the H5 list, using the poster flags and counters, so the
                        // two categories page independently.
                        posterLoading = true;
                        if (noDataLayout.getVisibility() == View.VISIBLE) {
                            recommendPresenter.loadPage("poster", posterRecommendPage);
                            posterRecommendPage++;
                        } else {
                            searchPresenter.loadPage("poster", posterSearchPage);
                            posterSearchPage++;
                        }
                    }
                }
            });
        }
    }

    /**
     * 设置搜索参数
     *
     * @param type
     * @param keyword
     */
    public void setSearchParams(String type, String keyword) {
        // Only stores the values; nothing is loaded until reloadData or a refresh.
        this.type = type;
        this.keyword = keyword;
    }

    /**
     * 执行搜索
     *
     * @param keyword
     */
    public void reloadData(String keyword) {
        // The null checks let this be called before the views and adapters exist.
        if (refreshLayout != null) refreshLayout.setRefreshing(true);
        if (searchPresenter == null) searchPresenter = new SearchMission(this);
        // Starts a new round. The answer count and all four page counters are reset, and both
        // lists are emptied so results from the previous keyword disappear at once.
        responseCount = 0;
        if (makaTemplates != null) makaTemplates.clear();
        if (makaAdapter != null) makaAdapter.notifyDataSetChanged();
        if (posterTemplates != null) posterTemplates.clear();
        if (posterAdapter != null) posterAdapter.notifyDataSetChanged();
        makaSearchPage = 1;
        makaRecommendPage = 1;
        posterSearchPage = 1;
        posterRecommendPage = 1;
        // Two independent requests, one per category. Each answer comes back through onSearched
        // tagged with its type.
        searchPresenter.search(keyword, "maka");
        searchPresenter.search(keyword, "poster");
    }

    @Override
    public void onSearched(List<TemplateModel> templates, String more, String type) {
        mode = MODE_SEARCH;
        // Any answer clears both loading flags, not only the one for its own category.
        makaLoading = false;
        posterLoading = false;
        // A null list is ignored entirely and is not counted toward responseCount.
        if (templates != null) {
            // Any non-empty answer switches both titles back to the search labels and hides the
            // no-data banner, which also moves paging back to search pages.
            if (templates.size() > 0) {
                String makaTitleText = getResources().getString(R.string.h5);
                makaTitle.setText(makaTitleText);
                String posterTitleText = getResources().getString(R.string.maka_poster);
                posterTitle.setText(posterTitleText);
                noDataLayout.setVisibility(View.GONE);
            }

            if (type.equals("maka")) {
                // An empty first page marks the category as exhausted, so its paging listener
                // stops requesting more.
                makaNoMore = (templates.size() == 0);
                responseCount++;
                makaTemplates.clear();
                makaTemplates.addAll(templates);
                makaAdapter.notifyDataSetChanged();
            } else if (type.equals("poster")) {
                posterNoMore = (templates.size() == 0);
                responseCount++;
                posterTemplates.clear();
                posterTemplates.addAll(templates);
                posterAdapter.notifyDataSetChanged();
            }
            // Card visibility changes only after both answers are in, so one category's result is
            // not shown ahead of the other. The refresh indicator is turned off here.
            if (responseCount == 2) {
                makaCard.setVisibility(makaTemplates.size() > 0 ? View.VISIBLE : View.GONE);
                posterCard.setVisibility(posterTemplates.size() > 0 ? View.VISIBLE : View.GONE);
                refreshLayout.setRefreshing((makaTemplates.size() < 0 && posterTemplates.size() < 0));
            }
            // 搜索无结果则尝试获取推荐模版
            if (responseCount == 2 && makaTemplates.size() <= 0 && posterTemplates.size() <= 0) {
                // Reached when both categories answered with nothing. The count is reset and a
                // second round of two recommendation requests starts, with the spinner kept on
                // until onLoaded.
                if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(true);
                }
                if (recommendPresenter == null) recommendPresenter = new RecommendListMission(this);
                responseCount = 0;
                recommendPresenter.loadFirstPage("maka");
                recommendPresenter.loadFirstPage("poster");
            }
        }
    }

    @Override
    public void onLoaded(List<TemplateModel> templates, String type) {
        // Recommendation results switch the mode, the titles and the no-data banner. The visible
        // banner makes later paging use recommend pages, and the mode makes the more buttons open
        // the full list without the keyword.
        mode = MODE_RECOMMEND;
        makaLoading = false;
        posterLoading = false;
        refreshLayout.setRefreshing(false);
        noDataLayout.setVisibility(View.VISIBLE);
        makaTitle.setText(getString(R.string.text_maka_recommend_title));
        posterTitle.setText(getString(R.string.text_poster_recommend_title));

        responseCount++;
        // Replaces, rather than appends to, the category's list. Unlike onSearched, each card's
        // visibility is updated on every single answer.
        if (type.equals("maka")) {
            makaNoMore = (templates.size() == 0);
            makaTemplates.clear();
            makaTemplates.addAll(templates);
            makaAdapter.notifyDataSetChanged();
        } else if (type.equals("poster")) {
            posterNoMore = (templates.size() == 0);
            posterTemplates.clear();
            posterTemplates.addAll(templates);
            posterAdapter.notifyDataSetChanged();
        }

        makaCard.setVisibility(makaTemplates.size() > 0 ? View.VISIBLE : View.GONE);
        posterCard.setVisibility(posterTemplates.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMoreLoaded(List<TemplateModel> templates, String type) {
        // Both flags are cleared whichever category answered. The page is appended to the existing
        // list.
        makaLoading = false;
        posterLoading = false;

        // 加载模版列表
        if (type.equals("maka")) {
            // An empty page sets NoMore, so paging stops for that category only.
            makaNoMore = (templates.size() == 0);
            makaTemplates.addAll(templates);
            makaAdapter.notifyDataSetChanged();
        } else if (type.equals("poster")) {
            posterNoMore = (templates.size() == 0);
            posterTemplates.addAll(templates);
            posterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(String error) {
        // Clears both loading flags so paging can be tried again and stops the spinner. Cards that
        // still hold items stay visible.
        makaLoading = false;
        posterLoading = false;
        if (refreshLayout != null && refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);

        makaCard.setVisibility(makaTemplates.size() > 0 ? View.VISIBLE : View.GONE);
        posterCard.setVisibility(posterTemplates.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMore(List<TemplateModel> templates, String type) {
        // Same handling as onMoreLoaded: the page is appended, and an empty page stops paging for
        // its category.
        makaLoading = false;
        posterLoading = false;

        // 加载模版列表
        if (type.equals("maka")) {
            makaNoMore = (templates.size() == 0);
            makaTemplates.addAll(templates);
            makaAdapter.notifyDataSetChanged();
        } else if (type.equals("poster")) {
            posterNoMore = (templates.size() == 0);
            posterTemplates.addAll(templates);
            posterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_all_maka:
                StatUtil.recordClick("NEW_STORE_SEARCH_RESULTS_H5_MORE_CLICK");
                // In search mode the current keyword is passed on; in recommendation mode EMPTY is
                // passed instead.
                StoreTemplatesActivity.start(getActivity(), EMPTY, "maka",
                        mode == MODE_SEARCH ? keyword : EMPTY, EMPTY, 0, true, "");
                break;

            case R.id.tv_search_all_poster:
                StatUtil.recordClick("NEW_STORE_SEARCH_RESULTS_POSTER_MORE_CLICK");
                StoreTemplatesActivity.start(getActivity(), EMPTY, "poster",
                        mode == MODE_SEARCH ? keyword : EMPTY, EMPTY, 0, true, "");
                break;
        }
    }
}
