/*
 * Shows a paged grid of templates drawn from one of three sources chosen by intent extras: a
 * template list by id, a keyword search, or a type's recommended list. `loadData` picks the source
 * from those extras and starts a first-page load. Reaching the end of the grid fires the adapter's
 * load-more listener, which asks every loader created so far for the next page. First-page results
 * from any source go to `showTemplates`, and next-page results go to `appendTemplates`. Together
 * these two methods drive the refresh spinner, the loading and no-more footers, and whether
 * load-more stays enabled. A RESULT_OK from a child screen is passed back to the caller with the
 * child's extras.
 */
package com.garlanex.app.store.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanex.app.R;
import com.garlanex.app.homepage.PagedListLoader;
import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.data.RecommendListMission;
import com.garlanex.app.store.data.SearchMission;
import com.garlanex.app.store.data.TemplateListMission2;
import com.garlanex.app.store.ui.adapter.TemplateListAdapter;
import com.garlanex.app.store.ui.view.StoreToolBar;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.view.MakaGridView;
import com.garlanex.app.view.homepage.MakaSwipeRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreTemplatesActivity extends MakaCommonActivity
        implements PagedListLoader.PagedCallback<TemplateModel>,
        RecommendListMission.RecommendCallback,
        SearchMission.SearchCallback {

    private static final String TAG = "StoreTemplatesActivity";

    private static final String IS_FROM_SEARCH_KEY = "isFromSearch";

    public static final String TITLE_KEY = "title";

    private PagedListLoader<TemplateModel> templateLoader;
    protected MakaGridView gridView;
    private MakaSwipeRefreshLayout refreshLayout;

    private boolean fromSearch;

    private String title;
    private View loadingFooter;
    private View noMoreFooter;

    private String templateId;
    private RecommendListMission categoryLoader;
    private SearchMission searchLoader;

    private String type;
    private String searchText;
    private TemplateListAdapter adapter;

    private boolean isEdit = false;

    private static final String FROM_KEY = "from";
    private String source;

    /**
     * The layout is handed to the base class's two-argument `onCreate`. The lint warning is
     * suppressed because the one-argument super call is not made directly.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_all_templates);
    }

    /**
     * A positive request code sets `isEdit` and starts the screen for a result. Zero or less uses
     * a plain `startActivity`, so no result comes back.
     */
    public static void start(Activity activity, String id, String type, String searchText, String title, int requestCode, boolean isFromSearch, String from) {
        Intent intent = new Intent(activity, StoreTemplatesActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("searchText", searchText);
        intent.putExtra(StoreTemplatesActivity.TITLE_KEY, title);
        intent.putExtra(StoreTemplatesActivity.IS_FROM_SEARCH_KEY, isFromSearch);
        intent.putExtra(StoreTemplatesActivity.FROM_KEY, from);
        intent.putExtra("isEdit", requestCode > 0);
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void initView() {
        // The extras must be read before the toolbar is set up, because the title and the search
        // button depend on `type` and `title`.
        readIntentExtras();
        setupToolBar();

        refreshLayout = (MakaSwipeRefreshLayout) findViewById(R.id.template_list_refresh_layout);
        gridView = (MakaGridView) findViewById(R.id.template_list_grid);

        // 加载更多的Footer
        if (loadingFooter == null) {
            loadingFooter = View.inflate(this,R.layout.bucket_progress_bar,null);
        }
        loadingFooter.setVisibility(View.GONE);
        gridView.addFooterView(loadingFooter);

        // 加载完成的Footer
        if (noMoreFooter == null) {
            noMoreFooter = View.inflate(this, R.layout.view_no_more_data,null);
        }
        noMoreFooter.setVisibility(View.GONE);
        gridView.addFooterView(noMoreFooter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from the first page through the same source selection
                // as the initial load.
                loadData();
            }
        });
    }

    private void readIntentExtras() {
        templateId = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        searchText = getIntent().getStringExtra("searchText");
        title = getIntent().getStringExtra(TITLE_KEY);
        fromSearch = getIntent().getBooleanExtra(IS_FROM_SEARCH_KEY, false);
        source = getIntent().getStringExtra(FROM_KEY);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
    }

    private void setupToolBar() {

        StoreToolBar storeToolBar = (StoreToolBar) findViewById(R.id.tool_bar_id);
        storeToolBar.attach(this, new StoreToolBar.ToolBarCallback() {
            @Override
            public void initToolBar(TextView titleTextView, ImageView leftImage, TextView rightText) {


                // The title defaults by type: "maka" gives the H5 title and anything else gives
                // the poster title. A non-empty `title` extra then overrides it.
                if ("maka".equals(type)) {
                    titleTextView.setText(getResources().getString(R.string.h5));
                } else {
                    titleTextView.setText(getResources().getString(R.string.maka_poster));
                }

                if (!(TextUtils.isEmpty(title))) {
                    titleTextView.setText(title);
                }

                leftImage.setVisibility(View.VISIBLE);
            }

            @Override
            public View.OnClickListener initRightOnClick() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportSearchClick();
                        // The original request code isn't kept here, so edit mode is forwarded as
                        // request code 1 or 0, matching the positive-means-edit rule of the start
                        // methods.
                        SearchActivity.start(StoreTemplatesActivity.this, type, isEdit ? 1 : 0);
                    }
                };
            }
        });
    }
    private void reportSearchClick() {
        Map<String, String> map = new HashMap<>();
        if ("maka".equals(type)) {
            map.put("来源", "H5商店");
            StatUtil.recordClickWithParams("NEW_STORE_SEARCH_CLICK", map);
        } else if ("poster".equals(type)) {
            map.put("来源", "海报商店");
            StatUtil.recordClickWithParams("NEW_STORE_SEARCH_CLICK", map);
        }
    }

    @Override
    protected void initData() {
        // The adapter is created only once and also serves as the grid's item click listener.
        if (adapter == null) {
            adapter = new TemplateListAdapter(this, isEdit, type);
            adapter.setSearchMode(fromSearch);
            adapter.setTopicSource(source);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(adapter);

            adapter.setOnLoadMoreListener(new MakaBaseAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Load-more requests are ignored while the refresh spinner is showing, so a
                    // page is not appended during a first-page reload.
                    if (!refreshLayout.isRefreshing()) {
                        loadMore();
                    }
                }
            });
        }

        loadData();
    }

    /**
     * The three branches are mutually exclusive. A non-empty id uses `TemplateListMission2`. With
     * an empty id and a non-empty type, a non-empty search text runs a search, and an empty one
     * loads the recommended list. For example, id "", type "poster" and searchText "" lead to
     * `loadFirstPage("poster")`. Each loader is created lazily and reused on later refreshes.
     */
    public void loadData() {
        if (refreshLayout != null) refreshLayout.setRefreshing(true);

        if (!TextUtils.isEmpty(templateId)) {
            if (templateLoader == null) {
                templateLoader = new TemplateListMission2(this, templateId, 0);
            }
            templateLoader.refresh();
        }

        if (TextUtils.isEmpty(templateId)
            && !TextUtils.isEmpty(type)
            && !TextUtils.isEmpty(searchText)) {
            if (searchLoader == null) {
                searchLoader = new SearchMission(this);
            }

            searchLoader.search(searchText, type);
        }

        if (TextUtils.isEmpty(templateId)
            && !TextUtils.isEmpty(type)
            && TextUtils.isEmpty(searchText)) {
            if (categoryLoader == null) {
                categoryLoader = new RecommendListMission(this);
            }

            categoryLoader.loadFirstPage(type);
        }

        // A first-page load replaces the items, so the loading footer for appended pages is
        // hidden.
        loadingFooter.setVisibility(View.GONE);
    }

    /**
     * Each loader that `loadData` has created is asked for its next page. `loadMore` only appends,
     * so the loading footer stays visible until a result or error callback hides it.
     */
    private void loadMore() {
        if (templateLoader != null) {
            templateLoader.loadMore();
        }

        if (searchLoader != null) {
            searchLoader.loadMore();
        }

        if (categoryLoader != null) {
            categoryLoader.loadPage(type, -1);
        }

        loadingFooter.setVisibility(View.VISIBLE);
    }

    /**
     * Every first-page callback, from any loader, funnels into `showTemplates`. Every next-page
     * callback funnels into `appendTemplates`.
     */
    @Override
    public void onLoadData(List<TemplateModel> list) {
        showTemplates(list);
    }

    @Override
    public void onLoadMoreData(List<TemplateModel> list) {
        appendTemplates(list);
    }

    /**
     * Both the spinner and the loading footer are cleared so neither keeps spinning. The load-more
     * state is left as it was, and an empty message shows no toast.
     */
    @Override
    public void onError(String msg) {
        refreshLayout.setRefreshing(false);
        loadingFooter.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSearched(List<TemplateModel> list, String keywords, String contentType) {
        showTemplates(list);
    }

    @Override
    public void onMore(List<TemplateModel> list, String type) {
        appendTemplates(list);
    }

    @Override
    public void onLoaded(List<TemplateModel> list, String type) {
        showTemplates(list);
    }

    @Override
    public void onMoreLoaded(List<TemplateModel> list, String type) {
        appendTemplates(list);
    }

    /**
     * Replaces the grid contents. A non-empty list re-enables paging and hides the no-more footer,
     * while an empty list disables paging and shows that footer. A null list changes nothing
     * except stopping the spinner.
     */
    private void showTemplates(List<TemplateModel> list) {
        refreshLayout.setRefreshing(false);

        if (list != null) {
            adapter.setItems(list);

            if (list.size() > 0) {
                adapter.enableLoadMore();
                noMoreFooter.setVisibility(View.GONE);
            } else {
                adapter.disableLoadMore();
                noMoreFooter.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * An empty page marks the end: for pages of 20, 20 and then 0 items, the third call disables
     * load-more and shows the no-more footer. A null page only stops the indicators.
     */
    private void appendTemplates(List<TemplateModel> list) {
        refreshLayout.setRefreshing(false);
        loadingFooter.setVisibility(View.GONE);

        if (list != null) {
            adapter.addItems(list);

            if (list.size() > 0) {
                adapter.enableLoadMore();
            } else {
                adapter.disableLoadMore();
                noMoreFooter.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        v.getId();
    }

    /**
     * This key identifies the page to the base class's statistics.
     */
    @Override
    protected String getPageStatKey() {
        return "Page_Recommend";
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result handling matches the style screen: the child's extras are merged into this
        // activity's launch intent and returned as RESULT_OK before finishing.
        switch (resultCode) {
            case RESULT_OK: {
                Bundle bundle = data.getExtras();
                Intent intent = getIntent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);

                finish();
            }
            break;
            default:
                break;
        }
    }
}
