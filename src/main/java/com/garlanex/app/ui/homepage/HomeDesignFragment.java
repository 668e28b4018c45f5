/*
 * Shows a two-column grid of designs under a fixed header tile, inside a pull-to-refresh container
 * inherited from the grid base fragment. init wires up the views, creates a DesignListPresenter
 * with this fragment as its ProjectListView and asks it to load. The presenter then calls back
 * through startRefresh, endRefresh, the load-more toggles and the getters for the grid, image
 * loader and header views. A pull to refresh is passed on to the presenter, and tapping the header
 * image opens DesignNormalActivity.
 */
package com.garlanex.app.ui.homepage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.presenter.DesignListPresenter;
import com.garlanex.app.presenter.ProjectListView;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.view.MakaGridView;
import com.garlanex.app.view.homepage.TemplateOptionView;
import com.umeng.analytics.MobclickAgent;

@Deprecated
public class HomeDesignFragment extends MakaGridFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,ProjectListView,TemplateOptionView.SelectListener{

    private static final String TAG = HomeDesignFragment.class.getSimpleName();
    private DesignListPresenter mModelPresenter;

    private NetworkImageLoader mImageLoader;
    private ImageView mHeadImageView;
    private TextView mHeadTextView;

    /**
     * 显示分类信息
     */
    private TemplateOptionView mOptionView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static HomeDesignFragment newInstance(){
    	return new HomeDesignFragment();
    }

    @Override
    protected void init() {
        super.init();
        // The cast assumes the host is a MakaCommonActivity, and the presenter keeps this fragment
        // as its view callback.
        mModelPresenter = new DesignListPresenter((MakaCommonActivity)getActivity(),this);
        mView.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.left).setVisibility(View.GONE);
        TextView mTitle = ((TextView) mView.findViewById(R.id.title));
        mTitle.setText(R.string.maka_home_design);
        mTitle.setVisibility(View.GONE);

        mOptionView = (TemplateOptionView) mView.findViewById(R.id.option_view);
        mOptionView.setVisibility(View.VISIBLE);
        // Left and right picks in the option view come back through onSelectLeft and onSelectRight
        // below.
        mOptionView.setmSelectListener(this);

        mRefreshContainer.setOnRefreshListener(this);
        // The 6 dp padding on each side, together with the 6 dp column spacing set below, is what
        // the header size arithmetic relies on.
        mRefreshContainer.setPadding(ScreenUtils.dpToPx(6.0F),ScreenUtils.dpToPx(0.0F),ScreenUtils.dpToPx(6.0F),ScreenUtils.dpToPx(0.0F));
        View itemView = View.inflate(getActivity(),R.layout.item_normal_design_model,null);
        mHeadImageView = (ImageView) itemView.findViewById(R.id.image_bg);

        // nextInt(16) yields 0 to 15, so COLORS needs at least 16 entries.
        int index = MakaBaseAdapter.RANDOM.nextInt(16);
        mHeadImageView.setBackgroundColor(Color.parseColor(MakaBaseAdapter.COLORS[index]));

        mHeadImageView.setImageResource(R.drawable.maka_creation_all2x);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHeadImageView.getLayoutParams();
        // The height equals one grid column's width: the screen width minus 6 dp padding twice and
        // 6 dp spacing once, halved. On a 1080 px screen where 6 dp is 18 px, the header is (1080
        // - 54) / 2 = 513 px high and 1080 - 36 = 1044 px wide.
        layoutParams.height = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(18.0F))/2;
        layoutParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(12.0F);
        mHeadImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mHeadImageView.setLayoutParams(layoutParams);

        mHeadTextView = (TextView) itemView.findViewById(R.id.name);
        itemView.setPadding(0,ScreenUtils.dpToPx(6.0F),0,0);

        mHeadImageView.setOnClickListener(this);

        // The header was inflated without a parent, so it needs AbsListView parameters of the same
        // size before it is added to the grid.
        itemView.setLayoutParams(new AbsListView.LayoutParams(ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(12.0F),(ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(18.0F))/2));

        mMakaGridView.addHeaderView(itemView);

        mMakaGridView.setNumColumns(2);
        mMakaGridView.setHorizontalSpacing(ScreenUtils.dpToPx(6.0F));
        mMakaGridView.setVerticalSpacing(ScreenUtils.dpToPx(6.0F));

        // Loading starts only after the grid is set up, so the presenter's first callbacks find
        // the columns and the header in place.
        mModelPresenter.onLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the spinner so it is not still showing when the page returns. The page-end event
        // pairs with the page-start event in onResume under the same key.
        if(mRefreshContainer!=null){
            mRefreshContainer.setRefreshing(false);
        }
        MobclickAgent.onPageEnd("CreateProject_ViewKey");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CreateProject_ViewKey");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public MakaGridView getGridView() {
        return mMakaGridView;
    }

    @Override
    public void startRefresh() {
        if(mRefreshContainer!=null){
            mRefreshContainer.setRefreshing(true);
        }
    }

    @Override
    public void endRefresh() {
        // Stops the spinner only when one is showing.
        if(mRefreshContainer!=null&&mRefreshContainer.isRefreshing()){
            mRefreshContainer.setRefreshing(false);
        }
    }

    @Override
    public NetworkImageLoader getImageLoader() {
        // The loader is fetched from the host on first use, so the host must then be a
        // HomeActivity. A loader passed to setImageLoader beforehand is used instead.
        if(mImageLoader==null){
            mImageLoader = ((HomeActivity)getActivity()).getmImageLoader();
        }
        return mImageLoader;
    }

    public void setImageLoader(NetworkImageLoader mImageLoader) {
        this.mImageLoader = mImageLoader;
    }

    @Override
    public ImageView getHeadImageView() {
        return mHeadImageView;
    }

    @Override
    public TextView getHeadTextView() {
        return mHeadTextView;
    }

    /**
     * 显示”加载更多“视图
     */
    @Override
    public void startLoadMore() {
        mLoadMoreView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏”加载更多“视图
     */
    @Override
    public void endLoadMore() {
        mLoadMoreView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        mModelPresenter.onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_bg:
                ((MakaCommonActivity)getActivity()).addUmengClickStatistics("ProjectCommon_Template_ClickKey");
                // When the presenter's onFailed result is non-null, it is handed to the design
                // screen. Otherwise the screen opens without it.
                if(mModelPresenter.onFailed()!=null){
                    DesignNormalActivity.open(getActivity(),mModelPresenter.onFailed(),true);
                }else{
                    DesignNormalActivity.open(getActivity(),true);
                }
                break;
        }
    }

    @Override
    public void onSelectLeft() {

    }

    @Override
    public void onSelectRight() {

    }
}
