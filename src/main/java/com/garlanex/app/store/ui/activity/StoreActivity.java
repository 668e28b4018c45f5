/*
 * Shows the template store entry screen in one of two modes chosen from launch extras. In poster
 * mode it only hosts a StoreListFragment in a container; otherwise it loads store groups through a
 * StoreMission and lists them in a refreshable recycler view with a header of shortcut buttons.
 * The launch helpers put type and flag extras in the intent, initToolBar copies them into fields,
 * and the later init steps and click handlers branch on those fields. When opened for a result, it
 * hands a successful result from the screens it opens back to its own caller and closes.
 */
package com.garlanex.app.store.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.store.base.activity.StoreBaseActivity;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.data.StoreMission;
import com.garlanex.app.store.model.StoreModel;
import com.garlanex.app.store.ui.adapter.StoreAdapter;
import com.garlanex.app.store.ui.fragment.StoreListFragment;
import com.garlanex.app.store.ui.view.StoreToolBar;
import com.garlanex.app.store.ui.view.recyclerview.LoadRecyclerView;
import com.garlanex.app.store.ui.view.recyclerview.LoadingMoreFooter;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.view.homepage.MakaSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity registers itself as the loader callback only in non-poster mode, so onDataLoaded
 * and onLoadFailed rely on the list views built in that mode.
 */
public class StoreActivity extends StoreBaseActivity implements BaseDataMission.DataCallback<List<StoreModel>> {

    public static final String TYPE_KEY = "type";
    public static final String IS_EDIT_KEY = "isEdit";
    public static final String IS_POSTER_KEY = "isPoster";

    private static final String MAKA_TITLE = "H5商店";
    private static final String POSTER_TITLE = "海报商店";

    private MakaSwipeRefreshLayout swipeRefreshLayout;
    private LoadRecyclerView recyclerView;
    private LinearLayout headerView;
    private StoreMission dataLoader;
    private LoadingMoreFooter loadMoreFooter;
    private StoreAdapter adapter;

    private String storeType;
    private static final String LOG_TAG = "StoreActivity";
    /**
     * Starts at 1 and is reset in initToolBar to 0 unless the screen was opened for a result; it
     * is then passed as the request code to every screen opened from here.
     */
    private int requestCode = 1;
    private boolean isPoster;
    /**
     * Holds only the groups that have at least one template; it is cleared and refilled on each
     * load rather than replaced.
     */
    private List<StoreModel> storeItems = new ArrayList<>();
    private boolean isEdit = false; //标记是否是跳转到商店选择模板界面

    /**
     * Opens the store without the poster flag, so list mode is used; a positive requestCode both
     * starts it for a result and marks it as edit mode, while zero or a negative value starts it
     * plainly.
     */
    public static void start(Activity context, String type, int requestCode) {
        Intent intent = buildIntent(context, type, requestCode);
        if (requestCode > 0) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Same as start but also sets the poster flag, which switches the screen to hosting
     * StoreListFragment instead of loading groups itself.
     */
    public static void launchPoster(Activity context, String type, boolean isPoster, int requestCode) {
        Intent intent = new Intent(context, StoreActivity.class);
        intent.putExtra(TYPE_KEY, type);
        intent.putExtra(IS_POSTER_KEY, isPoster);
        intent.putExtra(IS_EDIT_KEY, requestCode > 0);
        if (requestCode > 0) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @NonNull
    private static Intent buildIntent(Activity context, String type, int requestCode) {
        Intent intent = new Intent(context, StoreActivity.class);
        intent.putExtra(TYPE_KEY, type);
        intent.putExtra(IS_EDIT_KEY, requestCode > 0);
        return intent;
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_post_store;
    }

    @Override
    protected void initToolBar() {
        // The extras are read here, and startInitData, startInitView and the click handlers all
        // depend on these fields being set.
        storeType = getIntent().getStringExtra(TYPE_KEY);
        isEdit = getIntent().getBooleanExtra(IS_EDIT_KEY, false);
        isPoster = getIntent().getBooleanExtra(IS_POSTER_KEY, false);
        // Example: launched with requestCode 5, isEdit is true and this stays 1; launched with 0,
        // it becomes 0.
        requestCode = isEdit ? this.requestCode : 0;

        ((StoreToolBar) findViewById(R.id.tool_bar_id)).attach(this, new StoreToolBar.ToolBarCallback() {
            @Override
            public void initToolBar(TextView titleView, ImageView leftView, TextView rightView) {
                // Only the exact type "poster" gets the poster title; any other value, including
                // null, shows the H5 title.
                if ("poster".equals(storeType)) {
                    titleView.setText(R.string.maka_poster);
                } else {
                    titleView.setText(R.string.h5);
                }
                leftView.setVisibility(View.VISIBLE);
            }

            @Override
            public View.OnClickListener initRightOnClick() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the same type and request code on, so a template chosen in search
                        // can come back through onActivityResult.
                        trackSearchClick();
                        SearchActivity.start(StoreActivity.this, storeType, requestCode);
                    }
                };
            }
        });
    }

    private void trackSearchClick() {
        Map<String, String> infoMap = new HashMap<>();
        // Types other than "maka" and "poster" record no event.
        if ("maka".equals(storeType)) {
            infoMap.put("来源", MAKA_TITLE);
            StatUtil.recordClickWithParams("NEW_STORE_SEARCH_CLICK", infoMap);
        } else if ("poster".equals(storeType)) {
            infoMap.put("来源", POSTER_TITLE);
            StatUtil.recordClickWithParams("NEW_STORE_SEARCH_CLICK", infoMap);
        }
    }

    @Override
    protected void startInitData() {
        // Poster mode hands loading to the fragment and leaves dataLoader null, which
        // cancelMission checks for.
        if (isPoster) {
            StoreListFragment fragment = StoreListFragment.newInstance("poster", true);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_store_poster, fragment);
            transaction.commit();
        } else {
            dataLoader = new StoreMission(this);
            // group_id is written into the loader's parameter map before any request: "poster"
            // gives "2", "maka" gives "1", and any other type adds none.
            Map<String, String> paramMap = dataLoader.getmHeader();
            if ("poster".equals(storeType)) {
                paramMap.put("group_id", "2");
            } else if ("maka".equals(storeType)) {
                paramMap.put("group_id", "1");
            }
        }
    }

    @Override
    protected void startInitView() {
        // Exactly one of the refresh list and the fragment container is made visible, matching the
        // branch taken in startInitData.
        if (!isPoster) {
            findViewById(R.id.refreshLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.fl_store_poster).setVisibility(View.GONE);

            swipeRefreshLayout = (MakaSwipeRefreshLayout) findViewById(R.id.refreshLayout);
            recyclerView = (LoadRecyclerView) findViewById(R.id.rv_post_store);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            loadMoreFooter = new LoadingMoreFooter(this);
            // The footer starts with every state hidden and switches to its no-data state after a
            // successful load.
            loadMoreFooter.hideAllStates();
            recyclerView.addFootView(loadMoreFooter);

            headerView = (LinearLayout) View.inflate(this, R.layout.view_post_store_header, null);
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setupHeaderButtons();
            recyclerView.addHeaderView(headerView);
        } else {
            findViewById(R.id.refreshLayout).setVisibility(View.GONE);
            findViewById(R.id.fl_store_poster).setVisibility(View.VISIBLE);
        }
    }

    private void setupHeaderButtons() {
        // One listener serves all four buttons and dispatches on the clicked view id; the three
        // filter buttons open StorePostTemplateActivity with their filter constant, and the
        // classify button opens StoreStyleActivity.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_store_sell:
                        StorePostTemplateActivity.launch(StoreActivity.this, StorePostTemplateActivity.FILTER_SELLING,
                                storeType, requestCode);
                        break;
                    case R.id.tv_store_new:
                        StorePostTemplateActivity.launch(StoreActivity.this, StorePostTemplateActivity.FILTER_NEW, storeType,
                                requestCode);
                        break;
                    case R.id.tv_store_free:
                        StorePostTemplateActivity.launch(StoreActivity.this, StorePostTemplateActivity.FILTER_FREE, storeType,
                                requestCode);
                        break;
                    case R.id.tv_store_classify:
                        StoreStyleActivity.start(StoreActivity.this, storeType, requestCode);
                        break;
                    default:
                        break;
                }
            }
        };

        TextView sellView = (TextView) headerView.findViewById(R.id.tv_store_sell);
        TextView newView = (TextView) headerView.findViewById(R.id.tv_store_new);
        TextView freeView = (TextView) headerView.findViewById(R.id.tv_store_free);
        TextView classifyView = (TextView) headerView.findViewById(R.id.tv_store_classify);

        sellView.setOnClickListener(listener);
        newView.setOnClickListener(listener);
        freeView.setOnClickListener(listener);
        classifyView.setOnClickListener(listener);
        // "maka" stores get the green rounded background and every other type the orange one.
        sellView.setBackgroundResource("maka".equals(storeType) ? R.drawable.maka_bg_green_conner_50
                : R.drawable.maka_bg_orange_conner_50);
        newView.setBackgroundResource("maka".equals(storeType) ? R.drawable.maka_bg_green_conner_50
                : R.drawable.maka_bg_orange_conner_50);
        freeView.setBackgroundResource("maka".equals(storeType) ? R.drawable.maka_bg_green_conner_50
                : R.drawable.maka_bg_orange_conner_50);
        classifyView.setBackgroundResource("maka".equals(storeType) ? R.drawable.maka_bg_green_conner_50
                : R.drawable.maka_bg_orange_conner_50);
    }

    @Override
    protected void startSetViewData() {
        if (!isPoster) {
            // Pull-to-refresh reuses the same loader and parameters, so a refresh repeats the
            // initial request.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    dataLoader.getData();
                }
            });

            adapter = new StoreAdapter(this, storeItems, isEdit, false);
            recyclerView.setAdapter(adapter);
            // The spinner is shown before the first request; onDataLoaded or onLoadFailed stops
            // it.
            swipeRefreshLayout.setRefreshing(true);
            dataLoader.getData();
        }
    }

    @Override
    protected void cancelMission() {
        if (dataLoader != null) {
            dataLoader.cancel();
        }
    }

    @Override
    public void onDataLoaded(List<StoreModel> storeModels) {
        swipeRefreshLayout.setRefreshing(false);
        storeItems.clear();
        // only keep groups that contain templates
        for (StoreModel item : storeModels) {
            // Groups with a null or empty template list are dropped; for example, three groups
            // holding 4, 0 and 2 templates leave two items.
            if (item.getTemplates() != null && item.getTemplates().size() > 0) {
                storeItems.add(item);
            }
        }
        recyclerView.refreshWrapAdapter();
        // Lets the recycler keep as many off-screen rows as there are groups instead of rebinding
        // them.
        recyclerView.setItemViewCacheSize(storeItems.size());
        // No further pages are requested on this screen, so the footer goes straight to its
        // no-data state.
        loadMoreFooter.showNoData();
    }

    @Override
    public void onLoadFailed(String errorMessage) {
        // Only the spinner is stopped; previously shown groups stay in place.
        swipeRefreshLayout.setRefreshing(false);

        ToastUtil.showToastOnMainThread(errorMessage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful child result, whatever its request code, has its extras merged into this
        // screen's launch intent, which is returned to the caller before the store closes; other
        // results leave the store open.
        if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            Intent intent = getIntent();
            intent.putExtras(extras);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
