/*
 * Shows a two-column grid of projects for one topic, with the list URL and the title passed in the
 * launch intent. onCreate reads both extras, and initView finds the refresh layout and the grid.
 * initData then styles the grid, adds a hidden progress footer and starts ProjectListPresenter on
 * mUrl. The activity is handed to the presenter as a RefreshableGridView, exposing the grid and
 * image loader and showing or hiding the footer and swipe spinner through its callbacks; a swipe
 * calls refreshPage.
 */
package com.garlanex.app.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.presenter.ProjectListPresenter;
import com.garlanex.app.presenter.RefreshableGridView;
import com.garlanex.app.model.homepage.Banner;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.ImageOptions;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.view.MakaGridView;

public class TopicProjectActivity extends MakaCommonActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshableGridView {

    private SwipeRefreshLayout mRefreshContainer;
    private static final String TAG = "SubjectProjectActivity";
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private NetworkImageLoader mImageLoader;
    private ProjectListPresenter mTopicProjectPresenter;
    private View mLoadMoreView;
    private MakaGridView mMakaGridView;
    private String mUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before the base onCreate call, so mUrl is already set for anything that
        // call triggers; the title goes onto the bar view after it returns.
        String title = getIntent().getStringExtra(KEY_TITLE);
        mUrl = getIntent().getStringExtra(KEY_URL);
        super.onCreate(savedInstanceState, R.layout.fragment_grid_view, R.string.maka_cut);
        mBarView.getTitle().setText(title);
    }

    public static void open(Context context, Banner banner) {
        // Banner launches never add the new-task flag.
        open(context, banner.getUrl(), banner.getTopicName(), false);
    }

    public static void open(Context context, String url, String title, boolean isOpenNewTask) {
        Intent intent = new Intent(context, TopicProjectActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        // FLAG_ACTIVITY_NEW_TASK lets a caller whose context is not an activity start this screen.
        if (isOpenNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        initImageLoader();
        mRefreshContainer = (SwipeRefreshLayout) findViewById(R.id.refresh_container);
        mMakaGridView = (MakaGridView) findViewById(R.id.gridview);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void initImageLoader() {
        // The loader built here is what getImageLoader returns.
        mImageLoader = new NetworkImageLoader();
        ImageOptions options = new ImageOptions();
        options.height = ScreenUtils.dpToPx(264);
        options.width = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(25)) / 2;
        options.width = ScreenUtils.dpToPx(40);
        options.height = ScreenUtils.dpToPx(40);
    }

    @Override
    protected void initData() {
        // Padding of 9dp on the left and 7dp on the right, with 7dp spacing between the two
        // columns.
        mMakaGridView.setPadding(ScreenUtils.dpToPx(9), ScreenUtils.dpToPx(0),
                ScreenUtils.dpToPx(7), ScreenUtils.dpToPx(0));
        mMakaGridView.setHorizontalSpacing(ScreenUtils.dpToPx(7));
        mMakaGridView.setVerticalSpacing(ScreenUtils.dpToPx(7));
        mMakaGridView.setNumColumns(2);
        // The progress footer is inflated once and starts hidden; startLoadMore shows it and
        // endLoadmore hides it.
        if (mLoadMoreView == null)
            mLoadMoreView = View.inflate(this,
                    R.layout.bucket_progress_bar, null);
        mLoadMoreView.setVisibility(View.GONE);
        mMakaGridView.addFooterView(mLoadMoreView);
        // The presenter receives this activity for both arguments, and loading starts right away
        // from mUrl.
        mTopicProjectPresenter = new ProjectListPresenter(this, this);
        mRefreshContainer.setOnRefreshListener(this);
        mTopicProjectPresenter.loadProjects(mUrl);

    }

    @Override
    public MakaGridView getGridView() {
        return mMakaGridView;
    }

    @Override
    public NetworkImageLoader getImageLoader() {
        return mImageLoader;
    }

    @Override
    public void endRefresh() {
        mRefreshContainer.setRefreshing(false);
    }

    @Override
    public void endLoadmore() {
        mLoadMoreView.setVisibility(View.GONE);
    }

    @Override
    public void startLoadMore() {
        mLoadMoreView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // A swipe hands the reload to the presenter, and endRefresh stops the spinner.
        mTopicProjectPresenter.refreshPage();
    }
}
