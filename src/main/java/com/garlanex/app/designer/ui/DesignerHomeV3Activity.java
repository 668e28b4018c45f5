/*
 * Shows a designer's profile page: a header with name, location, ID, avatar and post count, then
 * an introduction block, then template sections grouped by type. A StorePresenter built from the
 * uid extra does the loading. loadData fires designer, stores and statistics requests, and the
 * presenter answers through the StoreCallback methods. Those callbacks fill the header views,
 * refill the shared storeModels list, or append extra templates to one section. The header and
 * intro views are inflated by hand in startInitView and added as list headers; the callbacks write
 * into those view fields. A scroll listener shows a compact title bar once the header has scrolled
 * away, and sharing becomes possible only after designer info has arrived.
 */
package com.garlanex.app.designer.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoader.DisplayOptions;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.base.activity.StoreBaseActivity;
import com.garlanex.app.store.presenter.StorePresenter;
import com.garlanex.app.store.model.DesignerInfo;
import com.garlanex.app.store.model.Statistics;
import com.garlanex.app.store.model.StoreModel;
import com.garlanex.app.store.ui.adapter.PositionStoreAdapter;
import com.garlanex.app.store.ui.adapter.TemplateAdapter;
import com.garlanex.app.store.ui.activity.DesignerTemplateActivity;
import com.garlanex.app.store.ui.view.StoreItemView;
import com.garlanex.app.store.ui.view.recyclerview.LoadRecyclerView;
import com.garlanex.app.util.DensityUtils;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.view.ShareDialog;
import com.garlanex.app.util.view.ShareView;
import com.garlanex.app.view.homepage.MakaSwipeRefreshLayout;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class DesignerHomeV3Activity extends StoreBaseActivity implements StorePresenter.StoreCallback {

    @BindView(R.id.refreshLayout)
    MakaSwipeRefreshLayout mMakaSwipeRefreshLayout;
    @BindView(R.id.rv_post_store)
    LoadRecyclerView mRecyclerView;

    /**
     * Created in startInitData; loadData and cancelMission both call into it, so they rely on
     * startInitData having run first.
     */
    private StorePresenter presenter;

    private String userId;
    /**
     * Compared with StoreModel.getType() to find the section that onH5MoreLoaded or
     * onPosterMoreLoaded extends.
     */
    private final String makaType = "maka";
    private final String posterType = "poster";


    private PositionStoreAdapter adapter;

    /**
     * This same list instance is handed to the adapter in startInitView, so onStoresLoaded edits
     * it in place. Assigning a new list to this field would leave the adapter showing the old one.
     */
    private List<StoreModel> storeModels = new ArrayList<>();

    /**
     * These header views are found by hand in startInitView rather than bound, because they live
     * in separately inflated header layouts, not in the activity layout.
     */
    TextView nameView;
    TextView locationView;
    TextView designerIdView;
    TextView introductionView;
    ImageView avatarView;
    TextView statisticsView;
    @BindView(R.id.back)
    FrameLayout backBtn;
    @BindView(R.id.share)
    ImageView shareBtn;
    @BindView(R.id.mainTitleLayout)
    FrameLayout mMainTitleLayout;
    @BindView(R.id.title)
    TextView titleName;

    /**
     * Set by onDesignerLoaded; prepareShare reads it and needs it to be non-null.
     */
    private DesignerInfo designerInfo;
    /**
     * Null until the first designer result arrives, and the share button ignores clicks until
     * then. The dialog is created once; later results only replace its data.
     */
    private ShareDialog shareDialog;

    /**
     * Builds the share data from designerInfo. The thumbnail serves as both the image and the QR
     * code URL, and the title is the nickname plus a fixed suffix. The description becomes the
     * text, with a fixed caption used when the description is null or empty.
     */
    private void prepareShare() {
        ShareView.Share share = new ShareView.Share();
        share.image = designerInfo.getThumb();
        share.title = designerInfo.getNickname() + " - MAKA";
        share.content = designerInfo.getDescription();
        if (TextUtils.isEmpty(share.content)) {
            share.content = "MAKA设计师主页";
        }
        share.url = designerInfo.getShare_uri();
        share.qrCodeUrl = designerInfo.getThumb();
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this, false);
        }
        shareDialog.setShareData(share);
    }

    /**
     * Opens the page for one designer; the uid extra becomes userId.
     */
    public static void start(Activity activity, String uid) {
        Intent intent = new Intent(activity, DesignerHomeV3Activity.class);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_designer_home_v3;
    }

    @Override
    protected void initToolBar() {
        // Fills userId, which startInitData and startInitView pass on to the presenter and the
        // adapter.
        readIntentExtras();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.back:
                        finish();
                        break;
                    case R.id.share:
                        // The dialog exists only after onDesignerLoaded has run prepareShare;
                        // clicks before that do nothing.
                        if (shareDialog != null) {
                            shareDialog.show();
                        }
                        break;
                    default:
                        break;

                }
            }
        };

        backBtn.setOnClickListener(onClickListener);
        shareBtn.setOnClickListener(onClickListener);
    }

    private void readIntentExtras() {
        userId = getIntent().getStringExtra("uid");
    }

    @Override
    protected void startInitData() {

        presenter = new StorePresenter(userId);
        presenter.setCallback(this);
        loadData();
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // The spinner covers the whole batch, but only onStoresLoaded and onStoresFailed turn it
        // off. The designer and statistics results may arrive before or after that.
        mMakaSwipeRefreshLayout.setRefreshing(true);
        presenter.loadDesigner();
        presenter.loadStores();
        presenter.loadStatistics();
    }

    @Override
    protected void startInitView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new PositionStoreAdapter(this, userId, storeModels);
        // A section's more button opens the full template list for that section's type and this
        // designer.
        adapter.setItemClickListener(new StoreItemView.OnMoreClickListener() {
            @Override
            public void onMoreClick(StoreItemView view, StoreModel model) {
                String type = model.getType();
                DesignerTemplateActivity.start(DesignerHomeV3Activity.this, userId, type, false);
            }
        });
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.getWrapAdapter();
        // Pull-to-refresh reruns all three requests.
        mMakaSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // Both views are inflated without a parent, so no layout params come from their XML roots;
        // the intro view is therefore given full width and wrapped height explicitly.
        final View mDesignerHeaderView = getLayoutInflater().inflate(R.layout.view_designer_home_header_v3_designer_info, null);
        View mDesignerIntroView = getLayoutInflater().inflate(R.layout.view_designer_home_header_v3_introduction, null);
        mDesignerIntroView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nameView = (TextView) mDesignerHeaderView.findViewById(R.id.name);
        locationView = (TextView) mDesignerHeaderView.findViewById(R.id.location);
        designerIdView = (TextView) mDesignerHeaderView.findViewById(R.id.designer_id);
        avatarView = (ImageView) mDesignerHeaderView.findViewById(R.id.avatar);
        introductionView = (TextView) mDesignerIntroView.findViewById(R.id.introduction);
        statisticsView = (TextView) mDesignerHeaderView.findViewById(R.id.statistics);

        // Added in this order, so the designer header sits above the introduction and both come
        // before the store sections.
        mRecyclerView.addHeaderView(mDesignerHeaderView);
        mRecyclerView.addHeaderView(mDesignerIntroView);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i1) {
                super.onScrolled(recyclerView, i, i1);
                // Ratio of how far the header has scrolled above the list top to the header height
                // minus 44dp. Example: with a 300px header at 3x density, 44dp is 132px. A top of
                // -168 gives 168/168 = 1, so the title bar appears; a top of -84 gives 0.5, so it
                // hides.
                float alpha = (float) -mDesignerHeaderView.getTop() / (mDesignerHeaderView.getHeight() - DensityUtils.dp2px(DesignerHomeV3Activity.this, 44.0F));
                // Visibility is changed only when it differs from the wanted state, so repeated
                // scroll events don't keep setting it.
                if (alpha >= 1 && mMainTitleLayout.getVisibility() == View.GONE) {
                    mMainTitleLayout.setVisibility(View.VISIBLE);
                } else if (alpha < 1 && mMainTitleLayout.getVisibility() == View.VISIBLE) {
                    mMainTitleLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void startSetViewData() {

    }

    @Override
    protected void cancelMission() {
        presenter.cancel();
    }

    /**
     * 加载设计师信息完成回调
     */
    @Override
    public void onDesignerLoaded(DesignerInfo info) {
        nameView.setText(info.getNickname());
        titleName.setText(info.getNickname());
        locationView.setText(info.getProvince() + "·" + info.getCity());
        designerIdView.setText("ID:" + info.getDesigner_id());
        if (StringUtil.isEmpty(info.getDescription())) {
            introductionView.setText(R.string.designer_description_is_null);
        } else {
            introductionView.setText(info.getDescription());
        }

        DisplayOptions displayOptions = new DisplayOptions();
        displayOptions.cornerRadius = -1;
        // The default avatar is shown if the thumbnail cannot be loaded.
        displayOptions.errorResId = R.drawable.maka_avatar_default;
        ImageLoaders.getActivityLoader(this).displayImageWithOptions(info.getThumb(), avatarView, displayOptions);
        // Stored before prepareShare, which reads this field; every new designer result rebuilds
        // the share data.
        this.designerInfo = info;
        prepareShare();

    }

    /**
     * 获取统计信息完成回调
     */
    @Override
    public void onStatisticsLoaded(Statistics statistics) {
        // Concatenating with an empty string makes the argument a String, so the text overload of
        // setText is used whatever numeric type the count has.
        statisticsView.setText("" + statistics.getCount());
    }

    /**
     * 获取用户相关的模版列表完成回调
     */
    @Override
    public void onStoresLoaded(List<StoreModel> models) {
        // Ends the spinner started by loadData.
        mMakaSwipeRefreshLayout.setRefreshing(false);
        // The list shared with the adapter is refilled in place, so the adapter sees the new
        // sections without being recreated; the view then returns to the top.
        storeModels.clear();
        storeModels.addAll(models);
        adapter.clearPresenters();
        mRecyclerView.refreshWrapAdapter();
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * 获取Maka分类的模版信息完成
     */
    @Override
    public void onH5MoreLoaded(List<TemplateModel> templateModels) {
        // Finds the first section whose type equals the maka type and appends the templates there.
        // If the adapter holds a template adapter at that same index, that adapter is refreshed.
        // Later sections of that type are untouched, and with no matching section the templates
        // are dropped.
        for (int i = 0; i < storeModels.size(); i++) {
            StoreModel model = storeModels.get(i);
            if (model.getType().equals(makaType)) {
                model.getTemplates().addAll(templateModels);
                TemplateAdapter tAdapter = adapter.getPresenterData(i);
                if (tAdapter != null) {
                    tAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * 获取Poster分类的模版信息完成
     */
    @Override
    public void onPosterMoreLoaded(List<TemplateModel> templateModels) {
        // Works like onH5MoreLoaded, but for the first section of the poster type.
        for (int i = 0; i < storeModels.size(); i++) {
            StoreModel model = storeModels.get(i);
            if (model.getType().equals(posterType)) {
                model.getTemplates().addAll(templateModels);
                TemplateAdapter tAdapter = adapter.getPresenterData(i);
                if (tAdapter != null) {
                    tAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void onStoresFailed(String message) {
        // Only ends the spinner; the previous list stays on screen.
        mMakaSwipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onDesignerFailed(String message) {
        ToastUtil.showToast(R.string.get_designer_info_failed);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is also passed to the share SDK, so it receives the results of activities
        // it started for sharing.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
