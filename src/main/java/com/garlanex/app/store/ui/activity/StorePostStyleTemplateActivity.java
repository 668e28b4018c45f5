/*
 * Lists templates matching a set of selected style tags, which appear as removable chips in the
 * grid header. A TemplateFilterPresenter created in startInitData owns the selected tags and does
 * the loading; the activity asks it to refresh or load more and receives pages through the
 * OnFilterChangeListener callbacks. Removing a chip drops that tag from the presenter and reloads
 * from the first page. An empty view is shown when the first page or the filter yields nothing.
 */
package com.garlanex.app.store.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garlanex.app.R;
import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.base.activity.StoreBaseActivity;
import com.garlanex.app.store.model.TagStyleModel;
import com.garlanex.app.store.presenter.TemplateFilterPresenter;
import com.garlanex.app.store.ui.adapter.TemplateListAdapter;
import com.garlanex.app.store.ui.view.LoadMoreView;
import com.garlanex.app.store.ui.view.StoreToolBar;
import com.garlanex.app.store.ui.view.styleTag.StoreStyleColorCheckBox;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.view.MakaGridView;
import com.garlanex.app.view.homepage.MakaSwipeRefreshLayout;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorePostStyleTemplateActivity extends StoreBaseActivity implements TemplateFilterPresenter.OnFilterChangeListener {

    private StoreToolBar toolBar;
    private MakaSwipeRefreshLayout swipeRefresh;
    private MakaGridView gridView;
    private TemplateListAdapter styleAdapter;
    private MakaBaseAdapter.OnLoadMoreListener loadMoreListener;
    private LoadMoreView loadMoreView;
    private LinearLayout emptyView;
    private TemplateFilterPresenter templateLoader;
    private TagFlowLayout tagFlowLayout;
    private TagAdapter tagAdapter;
    private int parentFilter;
    private List<TagStyleModel.TagModel> tagList = new ArrayList<>();
    private String type;
    private boolean isEdit = false;

    /**
     * A positive requestCode starts this screen for a result and turns on edit mode, the same rule
     * the other store launch helpers use.
     */
    public static void launch(Activity context, int price, String type, int requestCode) {
        Intent intent = new Intent(context, StorePostStyleTemplateActivity.class);
        intent.putExtra("price", price);
        new Gson();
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
        // The type and edit flag are read here; the adapter built in startInitView and the search
        // click both use them.
        type = getIntent().getStringExtra("type");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        toolBar = (StoreToolBar) findViewById(R.id.tool_bar_id);
        toolBar.attach(this, new StoreToolBar.ToolBarCallback() {
            @Override
            public void initToolBar(TextView titleView, ImageView leftView, TextView rightView) {
                titleView.setText(R.string.check_form_style);
                leftView.setVisibility(View.VISIBLE);
            }

            @Override
            public View.OnClickListener initRightOnClick() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackSearchClick();
                        // Search gets request code 1 in edit mode and 0 otherwise, which matches
                        // the requestCode check in onActivityResult.
                        SearchActivity.start(StorePostStyleTemplateActivity.this, type, isEdit ? 1 : 0);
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

    @Override
    protected void startInitView() {
        swipeRefresh = (MakaSwipeRefreshLayout) findViewById(R.id.template_list_refresh_layout);
        gridView = (MakaGridView) findViewById(R.id.template_list_grid);
        loadMoreView = new LoadMoreView(this);

        styleAdapter = new TemplateListAdapter(this, isEdit, type, 4);
        styleAdapter.setDetailSource("分类查看");
        // Shows the footer's loading state first; onMoreTemplatesLoaded clears it when the
        // presenter answers.
        loadMoreListener = new MakaBaseAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreView.setLoadingMore(true);
                templateLoader.loadMore();
            }
        };
        styleAdapter.setOnLoadMoreListener(loadMoreListener);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh asks the presenter for the first page; onTemplatesLoaded stops the
                // spinner.
                swipeRefresh.setRefreshing(true);
                templateLoader.refresh();
            }
        });

        // The empty view reuses the search screen's no-result layout with its ll_guess section
        // hidden.
        emptyView = (LinearLayout) View.inflate(this, R.layout.view_search_no_header, null);
        emptyView.findViewById(R.id.ll_guess).setVisibility(View.GONE);

        // The empty view is added before the load-more view, so it sits above it; both stay in the
        // grid and are only toggled by visibility.
        gridView.addFooterView(emptyView);
        gridView.addFooterView(loadMoreView);

        // setupTagFlow reads the selected tags from templateLoader, so startInitData must already
        // have created the presenter.
        setupTagFlow();

        gridView.setAdapter(styleAdapter);
        gridView.setOnItemClickListener(styleAdapter);

        //默认隐藏
        emptyView.setVisibility(View.GONE);
    }

    private void setupTagFlow() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_store_post_style_activity_header, null);
        tagFlowLayout = (TagFlowLayout) headerView.findViewById(R.id.tags_header);
        tagList = templateLoader.getSelectedTags();
        tagAdapter = new TagAdapter<TagStyleModel.TagModel>(tagList) {
            @Override
            public View getView(FlowLayout parent, final int position, final TagStyleModel.TagModel tagModel) {
                RelativeLayout view = (RelativeLayout) LayoutInflater.from(StorePostStyleTemplateActivity.this)
                        .inflate(R.layout.view_store_post_style_activity_item, null);
                RelativeLayout tagView = (RelativeLayout) view.findViewById(R.id.tag_view);
                String tagName = tagModel.getName();
                // names starting with '#' are colour tags
                if (tagName.substring(0, 1).equals("#")) {
                    StoreStyleColorCheckBox colorTagView = (StoreStyleColorCheckBox) tagView.findViewById(R.id.color_tag);
                    colorTagView.setVisibility(View.VISIBLE);
                    colorTagView.setViewColor(Color.parseColor(tagName));
                } else {
                    TextView textTagView = (TextView) tagView.findViewById(R.id.tag_text);
                    textTagView.setVisibility(View.VISIBLE);
                    textTagView.setText(tagModel.getName());
                }

                RelativeLayout deleteBtn = (RelativeLayout) view.findViewById(R.id.delete_btn);
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing a tag whose parent id is 9 also resets parentFilter to 0.
                        if (tagModel.getParent_id() == 9) {
                            parentFilter = 0;
                        }
                        // The tag is removed by its chip position; the chips are then redrawn and
                        // the grid reloads from the first page with the remaining tags.
                        templateLoader.removeTag(position);
                        tagAdapter.notifyDataChanged();
                        templateLoader.refresh();
                    }
                });

                return view;
            }
        };
        tagFlowLayout.setAdapter(tagAdapter);
        gridView.addHeaderView(headerView);
    }

    @Override
    protected void startInitData() {
        // The presenter gets the type read in initToolBar and this activity as its listener.
        templateLoader = new TemplateFilterPresenter(type, this);
    }

    @Override
    protected void startSetViewData() {
        // First load; its result arrives in onTemplatesLoaded.
        templateLoader.refresh();
    }

    /**
     * No request is cancelled when this screen ends.
     */
    @Override
    protected void cancelMission() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from a search opened with request code 1 are forwarded: their extras are
        // merged into this screen's launch intent, which is returned to the caller before the
        // screen closes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            Intent intent = getIntent();
            intent.putExtras(extras);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onTemplatesLoaded(List<TemplateModel> items) {
        swipeRefresh.setRefreshing(false);

        // A null list only stops the spinner. Otherwise the items are replaced: 12 items turn load
        // more on and hide the empty view, while 0 items turn it off and show the empty view.
        if (items != null) {
            emptyView.setVisibility(View.GONE);
            styleAdapter.setItems(items);
            if (items.size() > 0) {
                styleAdapter.enableLoadMore();
                emptyView.setVisibility(View.GONE);
                loadMoreView.setNoData(false);
            } else {
                styleAdapter.disableLoadMore();
                emptyView.setVisibility(View.VISIBLE);
                loadMoreView.setNoData(false);
            }
        }
    }

    @Override
    public void onMoreTemplatesLoaded(List<TemplateModel> templates) {
        loadMoreView.setLoadingMore(false);
        // A non-empty page is appended and keeps load more on; an empty page turns load more off
        // and keeps the empty view hidden, since items are already shown. A null page only stops
        // the loading indicator.
        if (templates != null) {
            styleAdapter.addItems(templates);
            if (!templates.isEmpty()) {
                styleAdapter.enableLoadMore();
                loadMoreView.setNoData(false);
            } else {
                emptyView.setVisibility(View.GONE);
                styleAdapter.disableLoadMore();
            }
        }
    }

    @Override
    public void onFilterEmpty() {
        // Shows the empty view and leaves the current items and load-more state as they are.
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
