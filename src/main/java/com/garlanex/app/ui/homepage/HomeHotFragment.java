/*
 * Shows a home feed list whose header holds an auto-advancing banner carousel with page dots and a
 * hot/new/category option bar. A floating copy of that bar appears once the list scrolls past the
 * header. setAdapter creates a HomeHotPresenter with this fragment as its view, and the HomeView
 * methods here build the banner, dots, refresh spinner and category popup. The carousel runs on
 * mHandler: each NextTask moves the pager one page ahead, and onPageSelected posts the next task,
 * so every page change schedules another. Pausing, dragging and mStop break that chain, and each
 * option choice updates both the header bar and the floating bar so they show the same state.
 */
package com.garlanex.app.ui.homepage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.adapter.AnimationEndListener;
import com.garlanex.app.adapter.BannerPagerAdapter;
import com.garlanex.app.adapter.EmptyPageChangeListener;
import com.garlanex.app.presenter.HomeHotPresenter;
import com.garlanex.app.presenter.HomeView;
import com.garlanex.app.model.homepage.Banner;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.view.homepage.MakaListView;
import com.garlanex.app.view.homepage.MakaSwipeRefreshLayout;

import java.util.List;

@Deprecated
public class HomeHotFragment extends GridViewFragment implements View.OnClickListener,HomeView{

    private static final String TAG = "HomeHotFragment";

    /**
     * OPTION_HOT and OPTION_NEW are the two values mOption takes; the category window's dismiss
     * listener reads it to decide which underline to restore.
     */
    private static final int OPTION_HOT=0;

    private static final int OPTION_NEW=1;

    /**
     * The header labels scroll away with the list, while the _Clone labels below belong to the
     * fragment's own layout and form the floating bar; each selection updates both sets.
     */
    private TextView mOption_Hot;
    private TextView mOption_New;
    private TextView mOption_Classify;

    private TextView mOption_Hot_Clone;
    private TextView mOption_New_Clone;
    private TextView mOption_Classify_Clone;

    /**
     * Underline views marking the chosen option in the header bar; a selection leaves exactly one
     * of hot and new visible.
     */
    private View mOptionHotTop;
    private View mOptionNewTop;

    private View mOptionHotTopClone;
    private View mOptionNewTopClone;

    private View mOptionBarClone;//悬浮在启示页面的分类栏

    private ViewPager mBannerViewPager;
    private NetworkImageLoader mImageLoader;
    private BannerPagerAdapter mBannerAdapter;
    private LinearLayout mDotsView;


    /**
     * NextTask reads this before advancing; it is set true to halt the carousel on pause or drag
     * and false whenever a new step is posted.
     */
    public boolean mStop;
    /**
     * Adapter position of the last selected banner page, not reduced by the dot count; NextTask
     * advances from it and the lit dot is mCurrentItem % dot count.
     */
    private int mCurrentItem;
    private NextTask mNextTask;

    private View mHeadView;

    private HomeHotPresenter mHomeHotPresenter;

    private int mOption=OPTION_HOT;

    /**
     * True while the floating bar should be shown; the show animation checks it again when it
     * ends, so a quick scroll back up is not undone.
     */
    private boolean mOptionCloneShowing;

    private int mBannerHeight;//banner的高度，根据屏幕宽度来计算。

    //分类内容window
    private PopupWindow mClassifyWindow;

    /**
     * Set once an entry matching the current category id has been highlighted, so only the first
     * match across both lists, starting with the right-hand list, is coloured.
     */
    private boolean mClassifychoosed;

    //分类内容列表中被选中的分类
    private TextView mChoosedTextView;

    private FrameLayout mMakaNotice;
    private ImageView mNoticeDot;

    /**
     * Carries the carousel steps and the delayed category popup; every cancel goes through this
     * same handler.
     */
    private Handler mHandler=new Handler();
    
    //banner不在滚动的状态，-1默认，1 是滚动
    private int mBannerStatus=-1;
    
    /**
     * Returns the loader injected through setImageLoader, which is null until then; the banner,
     * picture and avatar getters below hand out this same instance.
     */
    public NetworkImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void setImageLoader(NetworkImageLoader imageLoader) {
        this.mImageLoader = imageLoader;
    }

    public static  HomeHotFragment newInstance(){
        return new  HomeHotFragment();
    }

    public NextTask getmNextTask() {
        return mNextTask;
    }

    public void setmNextTask(NextTask mNextTask) {
        this.mNextTask = mNextTask;
    }

    /**
     * Sets zero padding and a 4 dp divider, then creates the presenter, registers it as the
     * pull-to-refresh listener and calls onLoading and initAdapters on it; onClick calls
     * mHomeHotPresenter, which is null until this has run.
     */
    @Override
    protected void setAdapter() {
        mView.setPadding(0, 0, 0, 0);
        mListView.setDividerHeight(ScreenUtils.dpToPx(4));
        mHomeHotPresenter=new HomeHotPresenter((MakaCommonActivity)getActivity(),this);
        mContainer.setOnRefreshListener(mHomeHotPresenter);
        mHomeHotPresenter.onLoading();
        mHomeHotPresenter.initAdapters();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing clears the refresh spinner and halts the carousel; onResume does not restart it,
        // so autoplay resumes only when startPlay runs, a page is selected or a banner drag is
        // released.
        if(mContainer!=null){
            mContainer.setRefreshing(false);
        }
        Log.i(TAG," homeHot Fragment on pause");
        if(mNextTask!=null&&mHandler!=null){
            // mStop also blocks any other queued step that mNextTask no longer references.
            mStop=true;
            mHandler.removeCallbacks(mNextTask);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG," homeHot Fragment on resume");

    }

    /**
     * Builds the header from view_hot_head, finds the floating bar and notice button in the
     * fragment layout, wires them through setHeadViewData, then adds the header and hooks the list
     * callbacks that toggle the floating bar.
     */
    @Override
    protected void setHeadView() {
        mView.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.left).setVisibility(View.GONE);
        ((TextView)mView.findViewById(R.id.title)).setText(R.string.maka_home_hot);

        //初始化顶部数据
        mHeadView=View.inflate(getActivity(),R.layout.view_hot_head,null);

        //banner
        mBannerViewPager=(ViewPager)mHeadView.findViewById(R.id.viewpager_banner);
        //点
        mDotsView=(LinearLayout)mHeadView.findViewById(R.id.dots);

        mOption_Hot=(TextView)mHeadView.findViewById(R.id.option_hot);
        mOption_New=(TextView)mHeadView.findViewById(R.id.option_new);
        mOption_Classify=(TextView)mHeadView.findViewById(R.id.option_classify);
        mOptionHotTop=mHeadView.findViewById(R.id.option_hot_top);
        mOptionNewTop=mHeadView.findViewById(R.id.option_new_top);
        
        // These are looked up in mView, not in the header, so they stay in place while the list
        // scrolls.
        mOption_Hot_Clone=(TextView)mView.findViewById(R.id.option_hot_clone);
        mOption_New_Clone=(TextView)mView.findViewById(R.id.option_new_clone);
        mOption_Classify_Clone=(TextView)mView.findViewById(R.id.option_classify_clone);

        mOptionHotTopClone=mView.findViewById(R.id.option_hot_top_clone);
        mOptionNewTopClone=mView.findViewById(R.id.option_new_top_clone);
        mOptionBarClone=mView.findViewById(R.id.option_bar_clone);

        mMakaNotice=(FrameLayout) mView.findViewById(R.id.maka_notice);
        mNoticeDot=(ImageView)mView.findViewById(R.id.notice_red_dot);

        mMakaNotice.setVisibility(View.VISIBLE);
        mMakaNotice.setOnClickListener(this);

        setHeadViewData();

        mListView.addHeaderView(mHeadView);
        ((MakaListView) mListView).setmUpOrDownListener(new MakaListView.UpOrDownListener() {
            @Override
            public void belowPosition() {
                Log.i(TAG, "below position");
                // Fired when the list passes the header's option bar: the floating bar is hidden,
                // grown vertically from zero to full height over 300 ms, and made visible when the
                // animation ends.
                mOptionCloneShowing = true;
                mOptionBarClone.setVisibility(View.INVISIBLE);
                //动画效果
                ScaleAnimation tabAnimation = new ScaleAnimation(1.0f, 1.0f, 0, 1.0f);
                tabAnimation.setDuration(300);
                tabAnimation.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Skipped if upPosition ran during the 300 ms, so the bar stays gone.
                        if(mOptionCloneShowing) {
                            mOptionBarClone.setVisibility(View.VISIBLE);
                        }
                    }
                });
                mOptionBarClone.startAnimation(tabAnimation);
            }

            @Override
            public void upPosition() {
                Log.i(TAG, "up position");
                // Hides the floating bar at once; clearing the flag also keeps a running show
                // animation from revealing it at its end.
                mOptionCloneShowing = false;
                mOptionBarClone.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Routes all six option labels to onClick, sizes the banner from the screen width, places the
     * dots over it, and installs the page and touch listeners that drive the carousel.
     */
    private void setHeadViewData(){
        mOption_Hot.setOnClickListener(this);
        mOption_New.setOnClickListener(this);
        mOption_Classify.setOnClickListener(this);

        mOption_Hot_Clone.setOnClickListener(this);
        mOption_New_Clone.setOnClickListener(this);
        mOption_Classify_Clone.setOnClickListener(this);

        //banner显示的高度，默认是屏幕的0.4
        mBannerHeight=ScreenUtils.getScreenWidth()*2 / 5;
        // On a 1080 px wide screen the banner is 1080*2/5 = 432 px tall; the dots sit dpToPx(20)
        // above its bottom, so if that gives 60 px their top margin is 432-60 = 372.
        RelativeLayout.LayoutParams dotsParams=(RelativeLayout.LayoutParams)mDotsView.getLayoutParams();
        //设置点的位置在Banner底部往上20dp
        dotsParams.topMargin=mBannerHeight- ScreenUtils.dpToPx(20);
        mDotsView.setLayoutParams(dotsParams);

        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mBannerViewPager.getLayoutParams();
        params.height=mBannerHeight;
        mBannerViewPager.setLayoutParams(params);

        // Every page selection, whether automatic or swiped, moves the dot highlight and schedules
        // the next step, which keeps the carousel cycling.
        mBannerViewPager.addOnPageChangeListener(new EmptyPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Positions are reduced modulo the dot count, so an adapter with more pages than
                // dots still maps onto them: with 3 dots, page 7 lights dot 1.
                mDotsView.getChildAt(mCurrentItem % mDotsView.getChildCount())
                        .setBackgroundResource(R.drawable.maka_dot_normal);
                
                // The pending step is dropped first so the old countdown does not fire on top of
                // the new one.
                if(mNextTask!=null) {
                    mHandler.removeCallbacks(mNextTask);
                    mStop = true;
                    mNextTask = null;
                }
                
                mCurrentItem=position;

                mDotsView.getChildAt(mCurrentItem % mDotsView.getChildCount())
                        .setBackgroundResource(R.drawable.maka_dot_selected);
                

                // The new step advances from this position after BANNER_CHECK_TIME; its
                // setCurrentItem call lands back here and repeats the cycle.
                mNextTask = new NextTask(position);
                mStop=false;

                mHandler.postDelayed(mNextTask,BANNER_CHECK_TIME);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                //正在滚动的状态
                if(state==ViewPager.SCROLL_STATE_DRAGGING){
                    // Dragging cancels the pending step and records the state, so the touch
                    // dispatcher below forwards events to the banner until the finger lifts.
                    if(mNextTask!=null) {
                        mHandler.removeCallbacks(mNextTask);
                        mStop = true;
                        mNextTask = null;
                    }
                    //记录banner的状态，处于拖动状态，banner不滚动
                    // 当前状态 拖动的状态
                    mBannerStatus=state;
                }
            }
        });
        //如果banner处于拖动状态，那么所有的事件都由banner消费，listview不消费事件
        mContainer.setOnDispatchTouchEvent(new MakaSwipeRefreshLayout.DispatchTouchListener() {
            @Override
            public boolean onDispatchTouchEvent(MotionEvent ev) {
                //拖动banner后抬起手指，恢复自动切换
                if(mBannerStatus==ViewPager.SCROLL_STATE_DRAGGING && ev.getAction()== MotionEvent.ACTION_UP){
                    // On finger-up, autoplay restarts from mCurrentItem and the status resets to
                    // -1 before the return test, so the up event itself is not forwarded and false
                    // is returned.
                    mStop=false;
                    mNextTask = new NextTask(mCurrentItem);
                    mHandler.postDelayed(mNextTask,BANNER_CHECK_TIME);
                    mBannerStatus=-1;
                }
                
                // While a drag is recorded, the event goes to the ViewPager and its result is
                // returned; otherwise false is returned.
                return mBannerStatus == ViewPager.SCROLL_STATE_DRAGGING ?
                        mBannerViewPager.dispatchTouchEvent(ev) : false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Header and floating-bar ids map to the same actions; category entries built in
        // addViewForClassifyList have no id set, so they fall through to the tag check below.
        switch (v.getId()){
            case R.id.option_hot:
                selectHotOption();
                break;
            case R.id.option_new:
                selectNewOption();
                break;
            case R.id.option_classify:
                selectOptionClassify();
                break;
            case R.id.maka_notice:
                // Opening notifications also hides the red dot.
                NotifyActivity.open(getActivity());
                HomeActivity homeActivity=(HomeActivity)getActivity();
                mNoticeDot.setVisibility(View.GONE);
                break;
            case R.id.option_hot_clone:
                selectHotOption();
                break;
            case R.id.option_new_clone:
                selectNewOption();
                break;
            case R.id.option_classify_clone:
                selectOptionClassify();
                break;

        }

        // Only category entries carry a LabelModel tag: the previous choice turns grey, the
        // presenter gets the new id, the entry takes the chosen colour, and dismissing the window
        // makes its listener copy the text onto both category labels.
        if(v.getTag()!=null&&v.getTag() instanceof LabelModel){
            if(mChoosedTextView!=null) {
                mChoosedTextView.setTextColor(Color.parseColor("#9B9B9B"));
            }
            LabelModel labelModel=(LabelModel)v.getTag();
            //点击之后
            mHomeHotPresenter.setCategory(labelModel.getId());
            mChoosedTextView=(TextView)v;
            mChoosedTextView.setTextColor(Color.parseColor("#42C2B3"));
            mClassifyWindow.dismiss();
        }


    }

    /**
     * 选择分类
     */
    private void selectOptionClassify(){
        // If the floating bar is showing, its labels are cleared and the popup is requested at
        // once; otherwise the header labels are cleared and the list scrolls the banner out of
        // view before the popup is requested.
        if(mOptionBarClone.getVisibility()==View.VISIBLE){
            hideOptionsClone();
            mHomeHotPresenter.showClassifyWindow();
        }else {
            hideOptions();
            // The scroll distance is banner height plus the header's top offset: with a 432 px
            // banner and the header at -100, the list scrolls 332 px.
            mListView.smoothScrollBy(mBannerHeight+mHeadView.getTop(),300);
            // The popup request waits 200 ms, partway through the 300 ms scroll.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHomeHotPresenter.showClassifyWindow();
                }
            },200);
        }
    }

    /**
     * 选择最新
     */
    private void selectNewOption(){
        // Both bars are updated so the header and the floating copy agree whichever is visible;
        // mOption is read later when the category window closes.
        mOption=OPTION_NEW;
        mOptionNewTop.setVisibility(View.VISIBLE);
        mOptionHotTop.setVisibility(View.INVISIBLE);
        mOptionNewTopClone.setVisibility(View.VISIBLE);
        mOptionHotTopClone.setVisibility(View.INVISIBLE);
        mHomeHotPresenter.switchToLatest();
        
    }

    /**
     * 选择热门
     */
    private void selectHotOption(){
        // Mirror of selectNewOption for the hot option, ending with switchToHot on the presenter.
        mOption=OPTION_HOT;
        mOptionNewTop.setVisibility(View.INVISIBLE);
        mOptionHotTop.setVisibility(View.VISIBLE);
        mOptionNewTopClone.setVisibility(View.INVISIBLE);
        mOptionHotTopClone.setVisibility(View.VISIBLE);
        mHomeHotPresenter.switchToHot();
    }


    @Override
    public ViewPager getBannerViewPager() {
        return mBannerViewPager;
    }

    @Override
    public ListView getProjectListView() {
        return mListView;
    }

    @Override
    public Context getContext() {
        // getActivity returns null while the fragment is not attached, so this can return null.
        return getActivity();
    }

    /**
     *动态添加圆点
     */
    @Override
    public void addDots(int size) {
        // Rebuilds the dot row: for size 3 it adds three 7 dp square views, the first with the
        // selected drawable and the other two with the normal one and a 10 dp left gap; size 0
        // leaves the row empty, which keeps startPlay from posting.
        if(mDotsView.getChildCount()>0){
            mDotsView.removeAllViews();
        }
        for(int i=0;i<size;i++){
            View view=new View(getActivity());
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ScreenUtils.dpToPx(7),ScreenUtils.dpToPx(7));
            view.setLayoutParams(params);
            if(i==0) {
                view.setBackgroundResource(R.drawable.maka_dot_selected);
            }else {
                view.setBackgroundResource(R.drawable.maka_dot_normal);
                params.setMargins(ScreenUtils.dpToPx(10),0,0,0);
            }
            mDotsView.addView(view);
        }
    }

    /**
     * 打开分类window
     */
    @Override
    public void openClassifyWindow(List<LabelModel> listRight,List<LabelModel> listLeft, String categoryId) {
        // The window is built on the first call only; later calls just show it again and ignore
        // the lists and categoryId passed. listRight fills list_classify1 and listLeft fills
        // list_classify0.
        if(mClassifyWindow==null) {
            mClassifyWindow=new PopupWindow(getActivity());
            View view=View.inflate(getActivity(), R.layout.popwindow_classify_list,null);
            LinearLayout layout=(LinearLayout)view.findViewById(R.id.list_classify0);
            LinearLayout layoutTop=(LinearLayout)view.findViewById(R.id.list_classify1);
            // Cleared before building so that only the first matching entry across both lists is
            // highlighted.
            mClassifychoosed=false;
            addViewForClassifyList(layoutTop,listRight,categoryId);
            addViewForClassifyList(layout,listLeft,categoryId);
            mClassifyWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mClassifyWindow.setContentView(view);
            mClassifyWindow.setFocusable(true);
            mClassifyWindow.setTouchable(true);
            mClassifyWindow.setOutsideTouchable(false);
            //设置高度为屏幕高度-100dp
            mClassifyWindow.setHeight(ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(100));
            // The height set above is screen height minus 100 dp, so a 1920 px screen with
            // dpToPx(100) = 300 gives 1620 px; the width spans the full screen.
            mClassifyWindow.setWidth(ScreenUtils.getScreenWidth());
            mClassifyWindow.setAnimationStyle(R.style.maka_classify_open);
            // Undoes what selectOptionClassify and showClassifyWindow changed on whichever bar is
            // visible: the arrow returns to the dropdown drawable, the hot and new labels
            // reappear, and the underline for mOption is restored. The chosen entry's text is
            // first copied to both category labels.
            mClassifyWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if(mChoosedTextView!=null) {
                        mOption_Classify.setText(mChoosedTextView.getText());
                        mOption_Classify_Clone.setText(mChoosedTextView.getText());
                    }
                    if(mOptionBarClone.getVisibility()==View.VISIBLE) {
                        //还原样式
                        mOption_Classify_Clone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.maka_dropdown, 0);
                        mOption_New_Clone.setVisibility(View.VISIBLE);
                        mOption_Hot_Clone.setVisibility(View.VISIBLE);
                        if (mOption == OPTION_HOT) {//当option是hot那么top也要显示出来
                            mOptionHotTopClone.setVisibility(View.VISIBLE);
                        } else {
                            mOptionNewTopClone.setVisibility(View.VISIBLE);
                        }
                    }else {

                        mOption_Classify.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.maka_dropdown, 0);
                        mOption_Hot.setVisibility(View.VISIBLE);
                        mOption_New.setVisibility(View.VISIBLE);
                        if (mOption == OPTION_HOT) {//当option是hot那么top也要显示出来
                            mOptionHotTop.setVisibility(View.VISIBLE);
                        } else {
                            mOptionNewTop.setVisibility(View.VISIBLE);
                        }
                    }

                }
            });
            //显示
            showClassifyWindow();
        }else {
            showClassifyWindow();
        }
    }

    @Override
    public NetworkImageLoader getPicImageLoader() {
        return mImageLoader;
    }

    @Override
    public NetworkImageLoader getAvatarImageLoader() {
        return mImageLoader;
    }

    @Override
    public void startRefresh() {
        if(mContainer!=null){
            mContainer.setRefreshing(true);
        }
    }

    @Override
    public void endRefresh() {
        if(mContainer!=null){
            mContainer.setRefreshing(false);
        }
    }

    @Override
    public void startLoadMore() {
    }

    @Override
    public void endLoadMore() {

    }

    @Override
    public NetworkImageLoader getBannerImageLoader() {
        return mImageLoader;
    }

    @Override
    public void startPlay() {
        // Clears mStop and queues a step from mCurrentItem, but only once dots exist, so an empty
        // banner list never starts the carousel.
        mStop=false;
        if(mDotsView.getChildCount()>0) {
            mNextTask = new NextTask(mCurrentItem);
            mHandler.postDelayed(mNextTask,BANNER_CHECK_TIME);
        }
    }

    @Override
    public void initBanner(List<Banner> banners) {
           // The first call builds the adapter, adds one dot per banner and starts autoplay; later
           // calls only hand the new list to the existing adapter and notify it, leaving the dots
           // and the carousel as they are.
           if(mBannerAdapter==null){
               mBannerAdapter= new BannerPagerAdapter(getFragmentManager(),banners);
               mBannerAdapter.setImageLoader(mImageLoader);
               mBannerViewPager.setAdapter(mBannerAdapter);
               //设置点
               addDots(banners.size());
               startPlay();
           }else {
               mBannerAdapter.setBanners(banners);
               mBannerAdapter.notifyDataSetChanged();
           }
    }

    @Override
    public void initBanner(List<String> banners, NetworkImageLoader imageLoader) {

        // Always replaces the adapter: the pending step is removed and the position reset to 0
        // before the adapter is set, then the dots are rebuilt for the new count and autoplay
        // restarts.
        mBannerAdapter=new BannerPagerAdapter(getFragmentManager(),banners,imageLoader);
        if(mNextTask!=null) {
            mHandler.removeCallbacks(mNextTask);
        }
        mCurrentItem=0;
        mBannerViewPager.setAdapter(mBannerAdapter);
        //设置点
        addDots(banners.size());
        startPlay();
    }

    /**
     * 显示分类的window
     */
    private void showClassifyWindow(){
        // Anchors the popup under whichever bar is in view and flips that bar's arrow to the
        // dropup drawable; the dismiss listener flips it back.
        if(mOptionBarClone.getVisibility()==View.VISIBLE){
            mOption_Classify_Clone.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.maka_dropup,0);
            mClassifyWindow.showAsDropDown(mOptionBarClone,0,0);
        }else {
            mOption_Classify.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.maka_dropup,0);
            mClassifyWindow.showAsDropDown(mHeadView,0,0);
        }
    }

    /**
     * Delay in milliseconds between automatic banner steps, 3 seconds.
     */
    private static final int BANNER_CHECK_TIME =3000;

    /**
     * banner 自动切换界面
     */
    private class NextTask implements Runnable{
        /**
         * Page this step was created from; running moves the pager one page past it.
         */
        private int currentPosition;
        public NextTask(int position){
              this.currentPosition=position;
        }
        @Override
        public void run() {
            // mStop is checked at run time because steps may already be queued when the carousel
            // halts. If setCurrentItem throws, the trace is printed and no page changes, so
            // onPageSelected schedules no follow-up step.
            if(!mStop) {
                try {
                    mBannerViewPager.setCurrentItem(currentPosition + 1);
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * 隐藏clone显示的几个样式
     */
    private void hideOptionsClone(){
        // Clears the hot and new labels and underlines on the floating bar while its category
        // popup is open; the dismiss listener restores them.
        mOption_Hot_Clone.setVisibility(View.INVISIBLE);
        mOption_New_Clone.setVisibility(View.INVISIBLE);
        mOptionHotTopClone.setVisibility(View.INVISIBLE);
        mOptionNewTopClone.setVisibility(View.INVISIBLE);

    }

    /**
     * 隐藏几个样式
     */
    private void hideOptions(){
        // Header-bar counterpart of hideOptionsClone, also undone by the dismiss listener.
        mOption_Hot.setVisibility(View.INVISIBLE);
        mOption_New.setVisibility(View.INVISIBLE);
        mOptionHotTop.setVisibility(View.INVISIBLE);
        mOptionNewTop.setVisibility(View.INVISIBLE);

    }

    /**定义分类列表中每个子分类和对应子分类的样式
     */
    private void addViewForClassifyList(LinearLayout layout,List<LabelModel> listModel,String categoryId){
        // Each LabelModel becomes a 46 dp tall, centred, 16 sp TextView tagged with the model and
        // routed to onClick. The entry whose id equals categoryId takes the chosen colour and
        // becomes mChoosedTextView, unless an earlier entry already did.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,ScreenUtils.dpToPx(46));
        for(int i=0;i<listModel.size();i++){
            TextView textView=new TextView(getActivity());
            textView.setLayoutParams(params);
            textView.setText(listModel.get(i).getName());
            textView.setTextSize(16f);
            textView.setGravity(Gravity.CENTER);
            if(!mClassifychoosed&& listModel.get(i).getId().equals(categoryId)) {
                textView.setTextColor(Color.parseColor("#42C2B3"));
                mChoosedTextView=textView;
                mClassifychoosed = true;
            }else {
                textView.setTextColor(Color.parseColor("#9B9B9B"));
            }
            textView.setTag(listModel.get(i));
            textView.setOnClickListener(this);
            layout.addView(textView);
        }
    }

    /**
     * A value of 0 hides the red dot and 1 shows it; other values leave it unchanged. Calls before
     * setHeadView do nothing because mNoticeDot is still null.
     */
    public void setNoticeRed(int value){
        if(mNoticeDot!=null){
            if(value==0){
                mNoticeDot.setVisibility(View.GONE);
            }else if(value==1){
                mNoticeDot.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
