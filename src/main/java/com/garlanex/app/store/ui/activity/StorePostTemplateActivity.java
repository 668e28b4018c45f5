/*
 * Shows one paged grid of templates for a single shortcut filter: best-selling, newest or free.
 * The filter, store type and edit flag come from launch extras, and startInitData turns them into
 * order, price and type parameters on a HotTemplateMission. The first page arrives in
 * onDataLoaded, and later pages, requested through the adapter's load-more listener, arrive in
 * onMoreDataLoaded; a failed request shows a toast. A successful result from screens opened here
 * is passed back to the caller.
 */
package com.garlanex.app.store.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.base.activity.StoreBaseActivity;
import com.garlanex.app.store.base.request.ListDataMission;
import com.garlanex.app.store.data.HotTemplateMission;
import com.garlanex.app.store.ui.adapter.TemplateListAdapter;
import com.garlanex.app.store.ui.view.LoadMoreView;
import com.garlanex.app.store.ui.view.StoreToolBar;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.view.MakaGridView;
import com.garlanex.app.view.homepage.MakaSwipeRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorePostTemplateActivity extends StoreBaseActivity implements ListDataMission.ListCallback<TemplateModel>, ListDataMission.ListMoreCallback<TemplateModel> {

    /**
     * These values are passed to launch and read back from the "filer" extra; a missing extra
     * gives 0, which matches none of them.
     */
    public static final int FILTER_SELLING = 1;
    public static final int FILTER_NEW = 2;
    public static final int FILTER_FREE = 3;

    private StoreToolBar toolBar;

    private MakaSwipeRefreshLayout swipeRefresh;
    private MakaGridView gridView;
    private TemplateListAdapter adapter;
    private MakaBaseAdapter.OnLoadMoreListener loadMoreListener;
    private LoadMoreView loadMoreView;
    private boolean isEdit = false;

    private int filter;
    private String type;

    private HotTemplateMission loader = null;

    /**
     * Writes the filter under the key "filer", which readIntentExtras reads back, so both keys
     * must stay the same; a positive requestCode starts the screen for a result and turns on edit
     * mode.
     */
    public static void launch(Activity context, int filter, String type, int requestCode) {
        Intent intent = new Intent(context, StorePostTemplateActivity.class);
        intent.putExtra("filer", filter);
        intent.putExtra("type", type);
        intent.putExtra("isEdit", requestCode > 0);
        if (requestCode > 0) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_store_post_template;
    }

    @Override
    protected void initToolBar() {
        readIntentExtras();
        toolBar = (StoreToolBar) findViewById(R.id.tool_bar_id);
        toolBar.attach(this, new StoreToolBar.ToolBarCallback() {
            @Override
            public void initToolBar(TextView titleView, ImageView leftView, TextView rightView) {
                // An unknown filter, such as the default 0, leaves the title unset.
                switch (filter) {
                    case FILTER_SELLING:
                        titleView.setText(R.string.text_selling);
                        break;
                    case FILTER_NEW:
                        titleView.setText(R.string.text_new_shelves);
                        break;
                    case FILTER_FREE:
                        titleView.setText(R.string.maka_free);
                        break;
                }
                leftView.setVisibility(View.VISIBLE);
            }

            @Override
            public View.OnClickListener initRightOnClick() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackSearchClick();
                        // Search gets request code 1 in edit mode and 0 otherwise.
                        SearchActivity.start(StorePostTemplateActivity.this, type, isEdit ? 1 : 0);
                    }
                };
            }
        });
    }

    private void trackSearchClick() {
        Map<String, String> infoMap = new HashMap<>();
        if ("maka".equals(type)) {
            infoMap.put("来源", "H5商店");
            StatUtil.recordClickWithParams("NEW_STORE_SEARCH_CLICK", infoMap);
        } else if ("poster".equals(type)) {
            infoMap.put("来源", "海报商店");
            StatUtil.recordClickWithParams("NEW_STORE_SEARCH_CLICK", infoMap);
        }
    }

    private void readIntentExtras() {
        filter = getIntent().getIntExtra("filer", 0);
        type = getIntent().getStringExtra("type");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
    }

    @Override
    protected void startInitView() {
        swipeRefresh = (MakaSwipeRefreshLayout) findViewById(R.id.template_list_refresh_layout);
        gridView = (MakaGridView) findViewById(R.id.template_list_grid);
        loadMoreView = new LoadMoreView(this);

        adapter = new TemplateListAdapter(this, isEdit, type);
        adapter.setDetailSource("专题");
        loadMoreListener = new MakaBaseAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The loading state is shown before the next page is requested; onMoreDataLoaded
                // or onLoadFailed clears it.
                loadMoreView.setLoadingMore(true);
                loader.loadMoreData();
            }
        };
        adapter.setOnLoadMoreListener(loadMoreListener);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh repeats the first-page request with the same parameters, and
                // onDataLoaded replaces the list.
                swipeRefresh.setRefreshing(true);
                loader.getData();
            }
        });

        gridView.addFooterView(loadMoreView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);
    }

    @Override
    protected void startInitData() {
        loader = new HotTemplateMission(this, this);
        // Parameters are set on the loader's map before startSetViewData sends the first request;
        // for example, FILTER_FREE with type "poster" leaves price=free, order=latest and
        // type=poster.
        Map<String, String> paramMap = loader.getHeader();
        switch (filter) {
            case FILTER_SELLING:
                // Selling and new remove any price entry so no price limit is sent; a filter of 0
                // changes neither price nor order.
                paramMap.remove("price");
                paramMap.put("order", "hot");
                break;
            case FILTER_NEW:
                paramMap.remove("price");
                paramMap.put("order", "latest");
                break;
            case FILTER_FREE:
                paramMap.put("price", "free");
                paramMap.put("order", "latest");
                break;
        }
        // type is added for every filter.
        paramMap.put("type", type);
    }

    @Override
    protected void startSetViewData() {
        swipeRefresh.setRefreshing(true);
        loader.getData();
    }

    @Override
    protected void cancelMission() {
        // Relies on startInitData having created the loader.
        loader.cancel();
    }

    @Override
    public void onDataLoaded(List<TemplateModel> models) {
        swipeRefresh.setRefreshing(false);
        // A null list leaves the grid as is; an empty first page turns load more off and shows the
        // no-data footer, and a non-empty one turns loading more on.
        if (models != null) {
            adapter.setItems(models);
            if (models.size() > 0) {
                adapter.enableLoadMore();
                loadMoreView.setNoData(false);
            } else {
                adapter.disableLoadMore();
                loadMoreView.setNoData(true);
            }
        }
    }

    @Override
    public void onListLoadFailed(String errorMessage) {
        // Handles a first-page failure: it stops the pull-to-refresh spinner and keeps the current
        // items.
        swipeRefresh.setRefreshing(false);
        ToastUtil.showToastOnMainThread(errorMessage);
    }

    @Override
    public void onMoreDataLoaded(List<TemplateModel> models) {
        loadMoreView.setLoadingMore(false);
        if (models != null) {
            // Pages are appended; an empty page ends paging by turning load more off and showing
            // no data.
            adapter.addItems(models);
            if (!models.isEmpty()) {
                adapter.enableLoadMore();
                loadMoreView.setNoData(false);
            } else {
                adapter.disableLoadMore();
                loadMoreView.setNoData(true);
            }
        }

    }

    @Override
    public void onLoadFailed(String errorMessage) {
        // Clears only the load-more indicator and leaves the refresh spinner as it is.
        loadMoreView.setLoadingMore(false);

        ToastUtil.showToastOnMainThread(errorMessage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful child result, whatever its request code, has its extras merged into this
        // screen's launch intent, which is returned to the caller before the screen closes.
        if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            Intent intent = getIntent();
            intent.putExtras(extras);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
