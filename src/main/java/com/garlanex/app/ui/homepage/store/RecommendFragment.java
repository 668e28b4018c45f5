/*
 * Builds the recommended-templates tab: a sticky-header list whose headers are an auto-playing
 * banner, a row of shortcut buttons and a separator, and whose rows hold up to three templates.
 * RecommendListLoader delivers groups to onLoadData, which splits them into rows off the main
 * thread and posts them back to the adapter. BannerRepository delivers banner JSON strings to
 * onLoadBannersSuccess, which turns them into image pages whose tags keep the raw string for click
 * handling. Banner autoplay is started and stopped by the lifecycle callbacks, the page hooks and
 * the list's scroll position.
 */
package com.garlanex.app.ui.homepage.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.volley.toolbox.NetworkImageView;
import com.garlanex.app.R;
import com.garlanex.app.adapter.RecommendAdapter;
import com.garlanex.app.homepage.BannerRepository;
import com.garlanex.app.homepage.RecommendListLoader;
import com.garlanex.app.model.homepage.store.RecommendModel;
import com.garlanex.app.model.homepage.store.RecommendTemplateModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.model.push.HandlePushUtil;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.color.ColorPicker;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.network.ImageOptions;
import com.garlanex.app.util.system.ScreenUtils;
import com.umeng.analytics.MobclickAgent;

import im.maka.uilib.view.BannerView;
import im.maka.uilib.view.pagedview.PagedViewIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RecommendFragment extends BaseFragment implements View.OnClickListener, BannerRepository.BannerCallback, RecommendListLoader.RecommendListCallback, RecommendAdapter.OnCellClickListener, RecommendAdapter.OnMoreClickListener {
    public static final int BANNER_SWITCH_INTERVAL = 3000;
    StickyListHeadersListView mListView;
    RecommendAdapter mAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private BannerView mBannerView;
    private Callbacks mCallbacks;

    private BannerRepository mBannerMission;

    private RecommendListLoader mRecommendMission;

    private NetworkImageLoader mImageLoader;

    private List<String> mBanners;

    private View mView;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view and everything wired in initView are built once and kept for the
        // fragment's life. On recreation the old root is first detached from its previous parent,
        // since a view can only have one parent.
        if (null != mView) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_recommond_layout, null);
            initView(mView);
        }
        return mView;
    }

    public void initView(View view) {
        mAdapter = new RecommendAdapter(getContext(), new ArrayList<RecommendTemplateModel[]>());
        mAdapter.setCellClickListener(this);
        mAdapter.setMoreClickListener(this);
        mImageLoader = new NetworkImageLoader();
        mBannerMission = new BannerRepository();
        mRecommendMission = new RecommendListLoader(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });

        mListView = (StickyListHeadersListView) view.findViewById(R.id.list);

        View bannerHeader = View.inflate(getContext(), R.layout.view_recommed_banner, null);
        // The banner header is two fifths of the screen width tall, e.g. 432 px on a 1080 px wide
        // screen.
        bannerHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth() * 2 / 5));

        mBannerView = (BannerView) bannerHeader.findViewById(R.id.banner);
        mBannerView.setSwitchInterval(BANNER_SWITCH_INTERVAL);
        mBannerView.setIndicator((PagedViewIndicator) bannerHeader.findViewById(R.id.banner_indicator)); // 添加指示器
        // Headers appear in the order added (banner, buttons, separator), so the banner sits at
        // list position 0.
        mListView.addHeaderView(bannerHeader);

        View vButtons = View.inflate(getContext(), R.layout.view_recommend_buttons, null);
        mListView.addHeaderView(vButtons);

        mListView.addHeaderView(View.inflate(getContext(), R.layout.view_recommend_header_sep, null));
        mListView.addFooterView(LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data, mListView.getWrappedList(), false));
        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);
        mListView.getWrappedList().setSelector(R.color.transparent);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The first argument is the first visible position. Autoplay runs only while
                // position 0, the banner header, is at the top, and stops once it scrolls out.
                if (i == 0) {
                    mBannerView.start();
                } else {
                    mBannerView.stop();
                }
            }
        });
        view.findViewById(R.id.btnRanking).setOnClickListener(this);
        view.findViewById(R.id.btnClassify).setOnClickListener(this);
        view.findViewById(R.id.btnSubject).setOnClickListener(this);

        // 初始化
        loadData(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBannerView.start();
        // 列表为空时自动加载数据
        if (mAdapter.getCount() == 0) {
            // On first creation, rows from initView's request can only arrive later through a
            // posted runnable. The adapter is therefore still empty here, so a second load with
            // firstLoad true is issued too.
            loadData(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBannerView != null) {
            mBannerView.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBannerView != null) {
            mBannerView.start();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mBannerView != null) {
            mBannerView.stop();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mBanners keeps the last delivered list so banner pages can be rebuilt when the fragment
        // is attached again. On the first attach, before onCreateView, both it and the banner view
        // are still null, which the checks allow for.
        if (mBanners != null) {
            setBanners(mBanners);
        }
        if (mBannerView != null) {
            mBannerView.start();
        }
    }

    private void loadData(boolean firstLoad) {
        // Every load asks for both the recommendation list and the banners. The same path serves
        // pull-to-refresh, the initial request and the empty-list request.
        mRecommendMission.loadRecommend(firstLoad);
        mBannerMission.loadBanners(this);
    }

    // 载入推荐列表
    @Override
    public void onLoadData(final List<RecommendModel> models) {
        // A null list only stops the refresh spinner and keeps the rows already shown.
        if (models == null) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            // Rows are built on a plain background thread and handed back through the root view's
            // post, because the adapter and the spinner must be touched on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<RecommendTemplateModel[]> modelArray = formatData(models);
                    mView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setRows(modelArray);
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }).start();
        }
    }

    @NonNull
    private List<RecommendTemplateModel[]> formatData(List<RecommendModel> models) {
        // Each group's templates are cut into rows of three, and a group never shares a row with
        // the next one. The last row is padded with nulls, so seven templates give [0,1,2],
        // [3,4,5], [6,null,null], and a group with no templates adds no row. Every placed template
        // is linked to its group through setRecommendModel.
        final List<RecommendTemplateModel[]> modelArray = new ArrayList<>();
        for (RecommendModel model : models) {
            List<RecommendTemplateModel> mRecommendModels = model.getTemplates();

            for (int i = 0; i < mRecommendModels.size(); i += 3) {
                final RecommendTemplateModel[] row = new RecommendTemplateModel[3];
                if (mRecommendModels.size() > i) {
                    row[0] = mRecommendModels.get(i);
                    row[0].setRecommendModel(model);
                }
                if (mRecommendModels.size() > i + 1) {
                    row[1] = mRecommendModels.get(i + 1);
                    row[1].setRecommendModel(model);
                }
                if (mRecommendModels.size() > i + 2) {
                    row[2] = mRecommendModels.get(i + 2);
                    row[2].setRecommendModel(model);
                }
                modelArray.add(row);
            }
        }
        Log.d("RecommendFragment", "models=" + modelArray);
        return modelArray;
    }

    public static BaseFragment newInstance() {
        return new RecommendFragment();
    }

    // 推荐列表更多点击事件
    @Override
    public void onMoreClick(RecommendModel model) {
        // RecommendTemplatesActivity reads the title and id extras and closes at once when the id
        // is negative. The slide-in animation is applied only when the context is an Activity.
        Intent intent = new Intent(getContext(), RecommendTemplatesActivity.class);
        intent.putExtra("title", model.getTitle());
        intent.putExtra("id", model.getId());
        StatUtil.recordClick("Page_Recommend");
        getContext().startActivity(intent);
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).overridePendingTransition(R.anim.maka_activity_right_in, 0);
        }
    }

    // 推荐列表item点击事件
    @Override
    public void onCellClick(View view, TemplateModel model) {
        WebViewActivity.open(getContext(), model, 6);
    }

    private View.OnClickListener mBannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This reads the page the banner currently shows rather than the clicked view. It
            // passes that page's tag, the raw banner JSON string set in setBanners, on for
            // handling.
            View currentView = mBannerView.getCurrentChild();
            if (currentView != null) {
                Object dataBean = currentView.getTag();
                if (dataBean != null) {
                    String bannerStr = dataBean.toString();
                    StatUtil.recordClick("Banner_ClickKey");
                    HandlePushUtil.Handle(bannerStr, getContext(), 1);
                }
            }
        }
    };

    // 载入Banner图像成功
    @Override
    public void onLoadBannersSuccess(List<String> banners) {
        // Results arriving after the fragment lost its context or was detached are dropped, and a
        // null list leaves the current banners in place.
        if (getContext() == null || isDetached() || banners == null) {
            return;
        }
        mBanners = banners;
        setBanners(banners);
    }

    private void setBanners(List<String> banners) {
        // Pages are rebuilt from scratch each time. Each entry's "thumb" field is the image URL,
        // or an empty string when absent, and a random background color shows until the image
        // loads. An entry that fails to parse is skipped and the rest are still added.
        mBannerView.removeAllViews();
        for (int i = 0; i < banners.size(); ++i) {
            try {
                JSONObject obj = new JSONObject(banners.get(i));
                String url = obj.optString("thumb");
                NetworkImageView imageView = new NetworkImageView(getContext());
                imageView.setBackgroundColor(ColorPicker.randomColor());
                imageView.setImageUrl(url, ImageOptions.getImageLoader());
                imageView.setTag(banners.get(i));
                // The -1 width and height equal MATCH_PARENT, so each page fills the banner.
                mBannerView.addView(imageView, -1, -1);
                imageView.setOnClickListener(mBannerClickListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 载入Banner图像失败
    @Override
    public void onLoadBannersError(String error) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRanking: // 模板排行
                TemplateRankingActivity.open(getContext());
                MobclickAgent.onEvent(getContext(), "Recommend_Ranking_ClickKey");
                break;
            case R.id.btnClassify: // 全部分类
                // The classify button only delegates to the host through Callbacks; with none set,
                // the click just records the event.
                if (mCallbacks != null) {
                    mCallbacks.onShowLabels();
                }
                MobclickAgent.onEvent(getContext(), "Recommend_Classify_ClickKey");
                break;
            case R.id.btnSubject: // 专题列表
                SubjectActivity.open(getContext());
                MobclickAgent.onEvent(getContext(), "Recommend_Subject_ClickKey");
                break;
        }
    }

    @Override
    public void scrollToTop() {
        if (mListView != null) {
            // Position 0 is the banner header, so this returns to the very top of the list.
            mListView.setSelection(0);
        }
    }

    /**
     * These hooks let a host pager stop and start banner autoplay when the tab is hidden or shown,
     * separately from the lifecycle callbacks.
     */
    public void onPageOut() {
        if (mBannerView != null) {
            mBannerView.stop();
        }
    }

    public void onPageIn() {
        if (mBannerView != null) {
            mBannerView.start();
        }
    }

    @Override
    protected String getPageStatKey() {
        // Always yields "Page_Category_-1"; the fixed English locale keeps the formatting the same
        // on every device locale.
        return String.format(Locale.ENGLISH, "Page_Category_%s", "-1");
    }

    public Callbacks getCallbacks() {
        return mCallbacks;
    }

    public void setCallbacks(Callbacks mCallbacks) {
        this.mCallbacks = mCallbacks;
    }

    public interface Callbacks {
        void onShowLabels();
    }
}
