/*
 * Shows one store list for the type given in its arguments. The list is a recycler of StoreModel
 * sections whose header holds an auto-switching banner, four sort buttons and a five-column icon
 * grid. The root view and header are built once and reused across view recreations. loadData
 * starts banner and icon loads through BannerMission and a template load through StoreMission2,
 * from cache when the view is created and fresh on pull-to-refresh. Results come back through the
 * implemented callbacks and replace the backing lists in place before the adapters are refreshed;
 * banner switching follows resume, pause, attach and detach.
 */
package com.garlanex.app.store.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.store.data.BannerMission;
import com.garlanex.app.store.data.StoreMission2;
import com.garlanex.app.store.pay.BannerRouter;
import com.garlanex.app.store.model.BannerModel;
import com.garlanex.app.store.model.StoreModel;
import com.garlanex.app.store.ui.adapter.StoreAdapter;
import com.garlanex.app.store.ui.adapter.BannerAdapter;
import com.garlanex.app.store.ui.activity.StorePostTemplateActivity;
import com.garlanex.app.store.ui.activity.StoreStyleActivity;
import com.garlanex.app.store.ui.view.recyclerview.LoadRecyclerView;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.color.ColorPicker;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.system.ScreenUtils;
import com.tencent.bugly.crashreport.CrashReport;

import im.maka.uilib.view.BannerView;
import im.maka.uilib.view.pagedview.PagedViewIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Just show Grid of Banners & Templates
 */
public class StoreListFragment extends BaseFragment implements View.OnClickListener, BannerMission.BannerCallback, BannerMission.IconCallback, StoreMission2.StoreCallback {

    /**
     * Type codes given to the loaders: "maka" maps to TYPE_MAKA, and every other type maps to
     * TYPE_POSTER.
     */
    public static final String TYPE_MAKA = "1";
    public static final String TYPE_POSTER = "2";
    public static final String KEY_TYPE = "type";
    public static final String KEY_IS_FROM_EDITOR = "isFromEditor";

    private static final String TAG = "StoreListFragment";
    private static final int SWITCH_INTERVAL = 3000;


    /**
     * Height in pixels of the banner and of each banner image, taken from 122dp rounded up to a
     * whole pixel.
     */
    private int bannerHeight;
    private String type;
    /**
     * Stays TYPE_MAKA only when the fragment has no arguments.
     */
    private String typeCode = TYPE_MAKA;

    private boolean fromEditor = false;

    /**
     * Backing list shared with gridAdapter, changed only in place with clear and addAll so the
     * adapter keeps the same list object.
     */
    private List<BannerModel> bannerModels;
    private BannerAdapter gridAdapter;
    private StoreAdapter adapter;
    private View headerView;
    private BannerView bannerView;
    private PagedViewIndicator bannerIndicator;
    private LoadRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private BannerMission listLoader;
    private StoreMission2 templateLoader;

    /**
     * Backing list held by the template adapter; onLoaded and onCacheLoaded mutate it in place for
     * the same reason.
     */
    private List<StoreModel> storeModels;
    private View rootView;
    /**
     * The last banner JSON list received, kept so onAttach can rebuild the banner pages.
     */
    private List<String> bannerIds;

    public static StoreListFragment newInstance(String type, boolean isFromEditor) {
        StoreListFragment fragment = new StoreListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, type);
        bundle.putBoolean(KEY_IS_FROM_EDITOR, isFromEditor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString(KEY_TYPE);
            // Any type other than "maka", including a missing one, gets TYPE_POSTER.
            typeCode = "maka".equals(type) ? TYPE_MAKA : TYPE_POSTER;
            fromEditor = bundle.getBoolean(KEY_IS_FROM_EDITOR);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and loaders are created only on the first onCreateView; later calls just detach
        // the cached root from its old parent.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_store_list, null);
            initViews();
        } else {
            removeParent(rootView);
        }

        return rootView;
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        recyclerView = (LoadRecyclerView) rootView.findViewById(R.id.rv_store);
        headerView = View.inflate(getContext(), R.layout.view_store_header, null);
        headerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        // initBanner must run before loading starts in onViewCreated, because it creates
        // listLoader and finds bannerView; initGrid creates bannerModels, which onIconsLoaded
        // fills.
        initBanner();
        initSortButtons();
        initGrid();


        // Template results arrive through this fragment's StoreCallback methods: onLoaded,
        // onCacheLoaded, onError and onLoadFinished.
        templateLoader = new StoreMission2(typeCode, this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh skips the cache and asks for fresh data.
                loadData(false);
            }
        });

        storeModels = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The adapter keeps a reference to storeModels, so later in-place changes to that list are
        // what it displays.
        adapter = new StoreAdapter(getContext(), storeModels, fromEditor, false);
        recyclerView.addHeaderView(headerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on each view creation: switching restarts and data loads again, first from cache.
        bannerView.start();
        loadData(true);
    }

    private void initBanner() {
        bannerView = (BannerView) headerView.findViewById(R.id.store_banner);

        bannerHeight = (int) Math.ceil(ScreenUtils.dpToPx(122.0F));

        ViewGroup.LayoutParams params = bannerView.getLayoutParams();
        params.height = bannerHeight;

        bannerView.setSwitchInterval(SWITCH_INTERVAL);

        listLoader = new BannerMission(typeCode);
    }

    private void initGrid() {
        RecyclerView rvStoreGrid = (RecyclerView) headerView.findViewById(R.id.rv_store_grid);

        bannerModels = new ArrayList<>();

        // Five icons per row in the header grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);

        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        gridAdapter = new BannerAdapter(getContext(), bannerModels);
        rvStoreGrid.setLayoutManager(gridLayoutManager);
        rvStoreGrid.setAdapter(gridAdapter);

        // With nested scrolling off, the grid scrolls with the outer list instead of on its own.
        rvStoreGrid.setNestedScrollingEnabled(false);

        gridAdapter.setListener(new BannerAdapter.OnBannerClickListener() {
            @Override
            public void onBannerClick(BannerModel model, int position) {
                // Ignores clicks outside the current icon list, for example position 5 when there
                // are five icons; -1 is passed as the banner index because grid icons are not
                // banner pages.
                if (position < 0 || position > bannerModels.size() - 1) return;
                BannerRouter.open(getContext(), model, type, -1, fromEditor);
            }
        });
    }

    private void initSortButtons() {

        TextView tvStoreSell = (TextView) headerView.findViewById(R.id.tv_store_sell);
        TextView tvStoreNew = (TextView) headerView.findViewById(R.id.tv_store_new);
        TextView tvStoreFree = (TextView) headerView.findViewById(R.id.tv_store_free);
        TextView tvStoreClassify = (TextView) headerView.findViewById(R.id.tv_store_classify);

        tvStoreSell.setOnClickListener(this);
        tvStoreNew.setOnClickListener(this);
        tvStoreFree.setOnClickListener(this);
        tvStoreClassify.setOnClickListener(this);

        // All four buttons get the green background for "maka" and the orange one otherwise.
        tvStoreSell.setBackgroundResource("maka".equals(type)?R.drawable.maka_bg_green_conner_50:R.drawable.maka_bg_orange_conner_50);
        tvStoreNew.setBackgroundResource("maka".equals(type)?R.drawable.maka_bg_green_conner_50:R.drawable.maka_bg_orange_conner_50);
        tvStoreFree.setBackgroundResource("maka".equals(type)?R.drawable.maka_bg_green_conner_50:R.drawable.maka_bg_orange_conner_50);
        tvStoreClassify.setBackgroundResource("maka".equals(type)?R.drawable.maka_bg_green_conner_50:R.drawable.maka_bg_orange_conner_50);
    }

    private void loadData(boolean fromCache) {
        // The three loads start together and report to separate callbacks, so their results can
        // arrive in any order.
        listLoader.loadBanners(fromCache, this);
        listLoader.loadIcons(this);
        templateLoader.load(fromCache);
    }

    /**
     * 首页滚动banners
     */
    @Override
    public void onBannersLoaded(List<String> banners) {
        // Results that arrive after the fragment has lost its context or been detached are
        // dropped.
        if (getContext() == null || isDetached()) return;

        if (banners != null) {
            // The list is stored before the pages are built so that onAttach can rebuild them
            // later.
            bannerIds = banners;
            showBanners(banners);
        }

    }

    @Override
    public void onBannersFailed(String error) {
    }

    /**
     * 首页icons
     */
    @Override
    public void onIconsLoaded(List<BannerModel> banners) {
        // Uses the same guard as the banners; a null list leaves the current icons in place.
        if (getContext() == null || isDetached()) return;
        if (banners != null) {
            bannerModels.clear();
            bannerModels.addAll(banners);
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onIconsFailed(String error) {

    }

    private void showBanners(List<String> banners) {
        bannerIndicator = (PagedViewIndicator) headerView.findViewById(R.id.store_indicator);

        // The indicator width is n dots of 7dp with 10dp gaps between them; for example, 3 banners
        // give 3*7 + 2*10 = 41dp.
        bannerIndicator.getLayoutParams().width = ScreenUtils.dpToPx((banners.size() * 7) + (banners.size() - 1) * 10);
        bannerIndicator.getLayoutParams().height = ScreenUtils.dpToPx(7.0F);
        bannerView.setIndicator(bannerIndicator);

        // Old pages are removed first, so repeated calls on refresh or re-attach do not stack
        // duplicates.
        bannerView.removeAllViews();

        for (int i = 0; i < banners.size(); i++) {
            // Each entry is parsed on its own; a malformed one is printed, sent to crash reporting
            // and skipped, and the other banners are still shown.
            try {
                String bannerDataJson = banners.get(i);

                BannerModel data = GsonUtils.getGson().fromJson(bannerDataJson, BannerModel.class);

                String image = data.getThumb();
                String title = data.getTitle();

                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_banner, null);
                ImageView ivBannerImage = (ImageView) view.findViewById(R.id.iv_banner_image);
                ViewGroup.LayoutParams passParams = ivBannerImage.getLayoutParams();
                passParams.height = bannerHeight;

                // The random color shows behind the center-cropped image, which is requested at
                // screen width by bannerHeight.
                ivBannerImage.setBackgroundColor(ColorPicker.randomColor());
                ivBannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoaders.getActivityLoader(getActivity()).load(image, ivBannerImage, ScreenUtils.getScreenWidth(), bannerHeight);

                // The parsed model is stored as the page's tag, which bannerClickListener later
                // reads back.
                ivBannerImage.setTag(data);

                view.setTag(data);

                TextView tvBannerTitle = (TextView) view.findViewById(R.id.tv_banner_title);
                tvBannerTitle.setText(title);

                // -1 for width and height is MATCH_PARENT, so each page fills the banner.
                bannerView.addView(view, -1, -1);

                view.setOnClickListener(bannerClickListener);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(new RuntimeException("parse banner data error"));
            }
        }
    }

    /**
     * Every banner page shares this listener; it opens the model of the page bannerView currently
     * shows, not of the clicked view, and passes that page index.
     */
    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View currentChild = bannerView.getCurrentChild();
            if (currentChild != null) {
                Object data = currentChild.getTag();
                if (data != null) {
                    BannerModel bannerModel = (BannerModel) data;
                    int position = bannerView.getCurrentPage();

                    StatUtil.recordClick("Banner_ClickKey");
                    BannerRouter.open(getContext(), bannerModel, type, position, fromEditor);
                }
            }
        }
    };

    @Override
    public void onLoaded(List<StoreModel> storeModels) {
        // Unlike the banner callbacks, this one checks only for a context.
        if (getContext() == null) return;
        if (storeModels != null) {

            this.storeModels.clear();

            for (int i = 0; i < storeModels.size(); i++) {
                // Sections with no templates are left out; for example, three sections of which
                // one is empty leave two.
                if (storeModels.get(i).getTemplates().size() > 0) {
                    this.storeModels.add(storeModels.get(i));
                }
            }

            // The adapter's presenters are cleared and the wrapping adapter is refreshed instead
            // of calling notifyDataSetChanged directly.
            adapter.clearPresenters();
            recyclerView.refreshWrapAdapter();
            // The offscreen view cache is sized to the section count, so every section's view can
            // be kept without rebinding.
            recyclerView.setItemViewCacheSize(this.storeModels.size());
        }
    }

    @Override
    public void onCacheLoaded(List<StoreModel> storeModels) {
        // Cached results replace the current list. An empty cached list marks the list as
        // having no more data.
        if (storeModels != null) {
            if (storeModels.size() > 0) {
                this.storeModels.clear();
                this.storeModels.addAll(storeModels);
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.setNoMoreData();
            }
        }
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onLoadFinished() {
        // Ends the pull-to-refresh spinner once the template loader reports it has finished.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_store_sell:
                // Sort codes are 1 for sell, 2 for new and 3 for free; the editor flag is passed
                // as 1 or 0.
                StorePostTemplateActivity.launch(getActivity(), 1, type, fromEditor ? 1 : 0);
                break;
            case R.id.tv_store_new:
                StorePostTemplateActivity.launch(getActivity(), 2, type, fromEditor ? 1 : 0);
                break;
            case R.id.tv_store_free:
                StorePostTemplateActivity.launch(getActivity(), 3, type, fromEditor ? 1 : 0);
                break;
            case R.id.tv_store_classify:
                StoreStyleActivity.start(getActivity(), type, fromEditor ? 1 : 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // bannerView is set only in initViews, so the null check covers pauses that come before
        // any view exists.
        if (bannerView != null) {
            bannerView.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) {
            bannerView.start();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (bannerView != null) {
            bannerView.stop();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // On first attach, bannerIds and bannerView are still null, so nothing runs. When an
        // instance that kept its views is attached again, the banners are rebuilt from the saved
        // JSON and switching restarts.
        if (bannerIds != null) {
            showBanners(bannerIds);
        }

        if (bannerView != null) {
            bannerView.start();
        }
    }
}
