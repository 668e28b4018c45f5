/*
 * Shows the design topics for one topic id as a horizontally paged set of fixed-size pages, with a
 * name and page-size label and "use" and "retry" buttons. The open() methods pass the title and
 * topic id as intent extras, and onCreate reads them. setViewData depends on initView having run
 * first, because it uses the views and the item size that initView sets. DesignTopicPresenter is
 * given this activity as its BannerView and reads the pager, labels and image loader through the
 * getters. It is asked to load topics for mTopicId, and the "use" and "retry" clicks are passed on
 * to it.
 */
package com.garlanex.app.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.DesignModel;
import com.garlanex.app.presenter.BannerView;
import com.garlanex.app.presenter.DesignTopicPresenter;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.system.ScreenUtils;

@Deprecated
public class DesignTopicActivity extends MakaCommonActivity implements ViewPager.OnPageChangeListener,BannerView {

    private static final String TAG = "DesignTopicActivity";

    private static final String KEY_ID = "id";

    private static final String KEY_TITLE ="title";
    private TextView mSize;
    private TextView mName;
    private LinearLayout mUse;
    private ViewPager mViewPager;
    private String mTopicId;

    private NetworkImageLoader mImageLoader;

    private int mItemHeight;
    private int mItemWidth;

    private DesignTopicPresenter mDesignTopicPresenter;
    public ImageView mRetry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so mTopicId is already set if the superclass
        // runs setViewData during that call. Both values are null when the activity was started
        // through open(Context).
        mTopicId = this.getIntent().getStringExtra(KEY_ID);
        String title = this.getIntent().getStringExtra(KEY_TITLE);

        super.onCreate(savedInstanceState, R.layout.activity_design_topic, R.string.maka_cut);

        mBarView.getTitle().setText(title);
    }

    /**
     * 跳转到模板列表头
     */
    @Deprecated
    public static void open(Context context, DesignModel classModel) {
        // Same as the three-argument form with newTask false.
        open(context, classModel, false);
    }

    @Deprecated
    public static void open(Context context, DesignModel localModel, boolean newTask) {
        Intent it = new Intent(context, DesignTopicActivity.class);
        // 传递页面所需要的参数
        it.putExtra(KEY_TITLE, localModel.getTitle());
        it.putExtra(KEY_ID, localModel.getClassifyId());
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, such as an
        // Application or Service context. setFlags replaces any flags already on the intent.
        if (newTask) {
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(it);
    }

    /**
     * 跳转到模板列表头
     */
    @Deprecated
    public static void open(Context context) {
        // No extras are added, so the title and mTopicId stay null and loadTopics receives null.
        Intent it = new Intent(context, DesignTopicActivity.class);
        context.startActivity(it);
    }



    @Override
    protected void initView() {
        super.initView();
        initImageLoader();
        mViewPager = (ViewPager) this.findViewById(R.id.viewpager);
        mName = (TextView) this.findViewById(R.id.name);
        mUse = (LinearLayout) this.findViewById(R.id.use);
        mSize = (TextView) this.findViewById(R.id.page_size);
        mRetry = (ImageView) this.findViewById(R.id.retry);
    }

    private void initImageLoader() {
        int screenHeight = ScreenUtils.getScreenHeight();
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this.getResources());

        // The page height is the screen minus the status bar and 212dp of surrounding UI, and the
        // width keeps a 640:1008 ratio. For example, a 1920px screen with a 72px bar at 3x density
        // gives 1920-72-636=1212, and width (int)(775680/1008f)=769.
        mItemHeight = screenHeight - statusBarHeight - ScreenUtils.dpToPx(212.0f);
        mItemWidth = (int) (640 * mItemHeight / 1008f);

        mImageLoader = new NetworkImageLoader();
    }

    @Override
    protected void setViewData() {
        super.setViewData();

        mDesignTopicPresenter = new DesignTopicPresenter(this, this);

        mUse.setOnClickListener(this);
        mRetry.setOnClickListener(this);

        // The cast requires the pager's parent in the layout to be a FrameLayout, or a
        // ClassCastException is thrown.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mViewPager.getLayoutParams();

        layoutParams.height = mItemHeight;
        layoutParams.width = mItemWidth;
        mViewPager.setLayoutParams(layoutParams);

        // There is a 20dp gap between pages. The offscreen limit of 2 keeps two pages on each side
        // of the current one alive, so swiping does not rebuild neighbours.
        mViewPager.setPageMargin(ScreenUtils.dpToPx(20.0f));
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(this);

        mDesignTopicPresenter.loadTopics(mTopicId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view consumed, such as swipes in the space beside the narrow pager, are
        // forwarded to the pager so they still change pages.
        if (mViewPager != null) {
            return mViewPager.dispatchTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.use:
                // The presenter opens the topic at the pager's current 0-based index.
                mDesignTopicPresenter.openTopic(mViewPager.getCurrentItem());
                break;
            case R.id.retry:
                mDesignTopicPresenter.refreshTopics(mTopicId);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onPause() {
        // This key matches the one used in onResume so the page-view timing is paired.
        addUmengPageOnPause("ProjectTemplate_ViewKey");
        super.onPause();
    }

    @Override
    protected void onResume() {
        addUmengPageOnResume("ProjectTemplate_ViewKey");
        super.onResume();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // mShowView is redrawn on every scroll frame so that it follows the pager offset.
        if(mShowView!=null){
            mShowView.invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void showRetry() {

    }

    @Override
    public TextView getmName() {
        return mName;
    }

    @Override
    public TextView getmSize() {
        return mSize;
    }

    public void getPageData(String pageData) {

    }

    @Override
    public NetworkImageLoader getImageLoader() {
        return mImageLoader;
    }

    @Override
    public ViewPager getViewPager() {
        return mViewPager;
    }


}
