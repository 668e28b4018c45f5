/*
 * Fragment for the "my center" home tab: a profile header (avatar, nickname, level, follow count)
 * above a two-page ViewPager of project and template lists. AppBarLayout offsets drive the
 * collapsing header, and HomeNoticeRepository sets the notice red dot. The view tree is inflated
 * once into mView and reused on later onCreateView calls, so initView and setViewData run only the
 * first time. Each onResume registers the fragment in the host's mFragments[1] and requests
 * notices, which arrive in onGetNoticeSuccess. It then either fills the logged-in header or hides
 * it and shows a SettingFragment.
 */
package com.garlanex.app.ui.homepage;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.adapter.EmptyPageChangeListener;
import com.garlanex.app.adapter.FragmentListPagerAdapter;
import com.garlanex.app.callback.LoadCallback;
import com.garlanex.app.api.DesignerHomepageApi;
import com.garlanex.app.homepage.HomeNoticeCallback;
import com.garlanex.app.homepage.HomeNoticeRepository;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.designer.ui.MyFavDesignersActivity;
import com.garlanex.app.model.homepage.HomeNotice;
import com.garlanex.app.ui.homepage.store.HomeMineTemplateFragment;
import com.garlanex.app.ui.own.SettingActivity;
import com.garlanex.app.ui.own.SettingFragment;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.io.DailyClickStats;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.view.ToolBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HomeMyCenterFragment extends BaseFragment implements View.OnClickListener,HomeNoticeCallback {

    private static final String TAG = "HomeMyProjectFragment";
    /**
     * Eleven opaque grays in ascending order, from black at index 0 to white at index 10.
     */
    private static final int[] TRANS_COLOR={
            0xff000000,
            0xff111111,
            0xff222222,
            0xff333333,
            0xff555555,
            0xff777777,
            0xff999999,
            0xffbbbbbb,
            0xffdddddd,
            0xffeeeeee,
            0xffffffff,
    };
    /**
     * Host activity cast to HomeActivity in onAttach and again in onResume; the cast throws
     * ClassCastException if another activity hosts this fragment.
     */
    private HomeActivity mContext;
    /**
     * Resting vertical position of the title layout, computed in the first offset callback that
     * has measured views; 0 means it has not been computed yet.
     */
    private int mTitleBarTop;
    private View mView;        //我的作品视图
    private ViewPager mViewPager;
    private View mMyLayout;
    private ImageView mAvatar;
    private TextView mName;
    private TextView mFollowCount;
    private View mBarBottom;
    private FrameLayout mOptionBar;
    private TextView mOptionMobile;
    private TextView mOptionComputer;
    private View mNoticeBtn;
    private View mPCView;
    private TextView mLevel;
    private View mViewNoticeRedDot;
    private SettingFragment mSettingFragment;
    private View mSettingBtn;
    private View mMyBg;
    /**
     * Index 0 holds the MyProjectListFragment and index 1 the HomeMineTemplateFragment; page
     * indices in onPageSelected and onClick rely on this order.
     */
    public ArrayList<Fragment> mMyProjectListFragments;
    private AppBarLayout mAppBarLayout;
    private View mTitleLayout;
    private ToolBarView mToolBarView;
    private View mCollectLayout;
    /**
     * Left margin of the tab indicator when page 0 is selected, set in setViewData.
     */
    private int mBottomLeft;
    private int mAvatarMarginRight;
    private int mCollectLayoutHeight;
    private View mTitleBg;
    private FragmentListPagerAdapter mFragmentAdapter;

    /**
     * Created in onCreate, so it exists before onResume calls fetchNotice and before moveTime
     * marks notices read.
     */
    private HomeNoticeRepository mAHomeNotice;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAHomeNotice = new HomeNoticeRepository();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (HomeActivity) getActivity();
        Log.i(TAG, "--mContext.mFragments-->" + mContext.mFragments);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "----onpause----->");
        MobclickAgent.onPageEnd("MineProject_ViewKey");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "----onResume----->");
        mContext = (HomeActivity) getActivity();
        // Re-registers this instance in slot 1 of the host's fragment array on every resume.
        mContext.mFragments[1] = this;
        // Requests notices on every resume; the result comes back through onGetNoticeSuccess on
        // this fragment.
        mAHomeNotice.fetchNotice(HomeMyCenterFragment.this);
        if (UserSession.isLoggedIn()) {
            mMyLayout.setVisibility(View.VISIBLE);
            //友盟
            MobclickAgent.onPageStart("MineProject_ViewKey");
            // Has an effect only when the template page (item 1) is the current page.
            resetIndicatorPosition();
            mName.setText(UserSession.getInstance().getUserDetail().getNickname());
            loadFavoriteCount();
            //个人等级
            mLevel.setBackgroundResource(SettingFragment.getLevelBg());
            mLevel.setText(SettingFragment.getLevelName());

            String avatar = UserSession.getInstance().getUserDetail().getmAvatar();
            //根据不同的图片格式显示头像
            if (avatar != null && avatar.trim().length() != 0) {
                AppStateManager appStateManager = new AppStateManager((MakaCommonActivity) getActivity());
                if (appStateManager.isLoadTypeTwo()) {
                    String id = "MAKA_" + UserSession.getInstance().getUserDetail().getmUid();
                }
                // Values that StringUtil.isUrl rejects are treated as paths: they get the default
                // or alternate image host prepended, then pass through buildThumbnailUrl at 70dp
                // by 70dp.
                if (!StringUtil.isUrl(avatar)) {
                    if (ApiUrls.isDefaultServer()) {
                        avatar = ApiUrls.imageHost + avatar;
                    } else {
                        avatar = ApiUrls.imageHostPath + avatar;
                    }
                    avatar = OkHttpUtil.buildThumbnailUrl(avatar, ScreenUtils.dpToPx(70f),
                             ScreenUtils.dpToPx(70f));
                }
                ImageLoaders.getActivityLoader(getContext()).displayImageResized(avatar, mAvatar, ScreenUtils.dpToPx(70f), ScreenUtils.dpToPx(70f));
            }
        } else {
            // Logged out: a fresh SettingFragment replaces the content of R.id.setting_view on
            // every resume, and the profile header is hidden.
            mSettingFragment = SettingFragment.newInstance(mContext.getmImageLoader());
            getChildFragmentManager().beginTransaction().replace(R.id.setting_view, mSettingFragment).commit();
            mMyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 重置下方的指示器的位置
     */
    private void resetIndicatorPosition() {
        if (mViewPager.getCurrentItem() == 1) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBarBottom.getLayoutParams();
            // Subtraction binds tighter than the shift, so this is ((screenWidth/2 - barWidth) >>
            // 1) + item*screenWidth/2. With a 1080px screen and a 100px bar on item 1:
            // (540-100)>>1 = 220, plus 540, gives 760, which centres the bar in the right half.
            layoutParams.leftMargin = (ScreenUtils.getScreenWidth() / 2 - mBarBottom.getWidth() >> 1) + mViewPager
                    .getCurrentItem() *
                    ScreenUtils.getScreenWidth() / 2;
            mBarBottom.setLayoutParams(layoutParams);
            // Only the mobile label is recoloured here; the computer label keeps its current
            // colour.
            mOptionMobile.setTextColor(getResources().getColor(R.color.maka_bg_color_depth_gray));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "----onDestroy----->");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "--onCreateView->" + mView);
        // First call inflates and initialises the views. Later calls detach the kept mView from
        // its old parent, because a View with a parent cannot be added to the new container.
        if (mView == null) {
            mView = View.inflate(getActivity(), R.layout.fragment_my_project_v2_2, null);
            mMyLayout = mView.findViewById(R.id.my_coordinatorLayout);
            mView.setBackgroundColor(Color.parseColor("#FFF0F0F0"));
            // initView must come first: setViewData reads mViewPager and mBarBottom, which
            // initView assigns.
            initView();
            setViewData();
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    public static HomeMyCenterFragment newInstance() {
        return new HomeMyCenterFragment();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        mViewPager = (ViewPager) mView.findViewById(R.id.viewpager);
        mAvatar = (ImageView) mView.findViewById(R.id.avatar);

        mName = (TextView) mView.findViewById(R.id.name);
        mBarBottom = mView.findViewById(R.id.bar_bottom);
        mOptionBar = (FrameLayout) mView.findViewById(R.id.option_bar);

        mOptionMobile = (TextView) mView.findViewById(R.id.option_mobile);
        mOptionComputer = (TextView) mView.findViewById(R.id.option_computer);
        mPCView = mView.findViewById(R.id.PCNewMessage);

        mLevel = (TextView) mView.findViewById(R.id.level);
        mTitleBg = mView.findViewById(R.id.title_bg);

        mViewNoticeRedDot = mView.findViewById(R.id.notice_red_dot);
        mCollectLayout = mView.findViewById(R.id.collectLayout);
        mAppBarLayout = (AppBarLayout) mView.findViewById(R.id.my_appbar_layout);
        mTitleLayout = mView.findViewById(R.id.titleLayout);
        mMyBg = mView.findViewById(R.id.my_bg);
        // The follow count lives inside the collect layout and shows "0" until loadFavoriteCount
        // gets a reply.
        mFollowCount = (TextView) mCollectLayout.findViewById(R.id.follow_count);
        mFollowCount.setText("0");

        // The offset listener reads mNoticeBtn and mSettingBtn, which are assigned below; this
        // works because the listener runs only after initView has returned.
        setToolBarAnimation();
        ((View) mOptionMobile.getParent()).setOnClickListener(this);
        ((View) mOptionComputer.getParent()).setOnClickListener(this);
        mSettingBtn = mView.findViewById(R.id.setting);
        mSettingBtn.setOnClickListener(this);

        mNoticeBtn = mView.findViewById(R.id.maka_notice);
        mNoticeBtn.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mCollectLayout.setOnClickListener(this);
        mMyProjectListFragments = new ArrayList<>();
        // Receives mToolBarView as it is at this moment; it is set only by setmToolBarView or by a
        // prior getmToolBarView call.
        MyProjectListFragment myProjectListFragment = MyProjectListFragment.newInstance(mToolBarView);
        myProjectListFragment.setHomeProjectFragment(this);
        HomeMineTemplateFragment mineTemplateFragment = HomeMineTemplateFragment.newInstance();
        mineTemplateFragment.setmMyProjectFragment(this);

        mMyProjectListFragments.add(myProjectListFragment);
        mMyProjectListFragments.add(mineTemplateFragment);
        // Pages are managed by this fragment's child FragmentManager, so they follow this
        // fragment's lifecycle.
        mFragmentAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), mMyProjectListFragments);
        mViewPager.setAdapter(mFragmentAdapter);

    }

    /**
     * 根据 type 显示或隐藏电脑端的新消息提示
     */
    public void setToolBarViewRed(String tag, String type) {
        KeyboardUtil.log(tag + " red  " + type);
        // Only the exact string "1" shows the PC message marker; any other value, null included,
        // hides it.
        mPCView.setVisibility("1".equals(type) ? View.VISIBLE : View.GONE);

    }

    /**
     * 根据 AppBarLayout 的滚动偏移调整头部各控件的位置和透明度
     */
    private void setToolBarAnimation() {
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Before layout both heights are 0, and the position math below would produce
                // meaningless values.
                if (mTitleLayout.getHeight() == 0 || mAppBarLayout.getHeight() == 0) {
                    return;
                }
                // alpha is 1 when fully expanded and 0 when fully collapsed. For example, a scroll
                // range of 300 and an offset of -150 give 0.5, and a 120px collect layout then
                // gets translationTempY = 60.
                float alpha = 1f - Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                float translationTempY = mCollectLayout.getHeight() * (1f - alpha);
                //不能每次都获取所以这里把他的第一个位置保存
                if (mTitleBarTop == 0) {
                    // First child height minus the title and collect heights is where the title
                    // sits when expanded. If this works out to 0, it is recomputed on every
                    // callback.
                    mTitleBarTop = mAppBarLayout.getChildAt(0).getHeight() - mTitleLayout.getHeight() - mCollectLayout.getHeight

                            ();

                }
                mTitleLayout.setTranslationY(mTitleBarTop + translationTempY);
                mAvatar.setAlpha(alpha);
                mAvatar.setScaleX(alpha);
                mAvatar.setScaleY(alpha);
                // Keeps the collect layout directly under the title layout as the title moves.
                mCollectLayout.setTranslationY(mTitleLayout.getHeight() + mTitleLayout.getTranslationY());
                // verticalOffset is negative while collapsing, so negating it holds the notice and
                // setting buttons in place on screen while the bar scrolls.
                mNoticeBtn.setTranslationY(-verticalOffset);
                mSettingBtn.setTranslationY(-verticalOffset);
                mMyBg.setTranslationY(translationTempY);
                // The level badge disappears once more than 20% of the scroll range is used.
                if (alpha < 0.8) {
                    mLevel.setAlpha(0);
                } else {
                    mLevel.setAlpha(1);
                }
            }
        });
    }

    public ViewPager getmViewPager() {
        return mViewPager;
    }

    /**
     * 加载数据
     */
    private void setViewData() {
        // Centres a 100dp indicator under the first of two 100dp tabs. For example, a 1080px
        // screen at 3x density: (1080 - 600) / 4 = 120px.
        mBottomLeft = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(100f) * 2) / 4;
        mViewPager.addOnPageChangeListener(new EmptyPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBarBottom.getLayoutParams();
                // The margin moves only while an offset exists. At offset 0 the margin stays
                // unchanged, and onPageSelected sets the final position.
                if (v > 0) {
                    layoutParams.leftMargin = (int) (mBottomLeft + ScreenUtils.getScreenWidth() / 2 * v);
                }
                mBarBottom.setLayoutParams(layoutParams);

            }

            @Override
            public void onPageSelected(int position) {
                //显示底下的指示灯
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBarBottom.getLayoutParams();
                if (position == 0) {
                    mOptionComputer.setTextColor(getResources().getColor(R.color.maka_font_color_depth_gray));// 设置颜色显示高亮
                    mOptionMobile.setTextColor(getResources().getColor(R.color.maka_color_green));// 设置颜色显示高亮
                    MyProjectListFragment mMyProjectListFragment = (MyProjectListFragment) mMyProjectListFragments.get(0);
                    layoutParams.leftMargin = mBottomLeft;
                    StatUtil.recordClick("Page_MyProject");
                } else {
                    mOptionComputer.setTextColor(getResources().getColor(R.color.maka_color_green));// 设置颜色显示高亮
                    mOptionMobile.setTextColor(getResources().getColor(R.color.maka_font_color_depth_gray));// 设置颜色显示高亮
                    HomeMineTemplateFragment homeMineTemplateFragment = (HomeMineTemplateFragment) mMyProjectListFragments
                            .get(1);
                    layoutParams.leftMargin = mBottomLeft + ScreenUtils.getScreenWidth() / 2;
                    StatUtil.recordClick("Page_MyTemplate");
                }
                mBarBottom.setLayoutParams(layoutParams);
            }
        });
        // Fills the follow count when the view is first built; onResume reloads it for logged-in
        // users.
        loadFavoriteCount();
        // Records page 0 at startup, because onPageSelected does not fire for the initial page.
        StatUtil.recordClick("Page_MyProject");
    }

    /**
     * 加载（设计师）关注数
     */
    private void loadFavoriteCount() {
        // Logged-out users make no request, so the count stays at its current text.
        if (UserSession.isLoggedIn()) {
            DesignerHomepageApi.getFavouriteCount(new LoadCallback<Integer>() {
                @Override
                public void onSuccess(int code, Integer data) {
                    // A null context means the fragment is detached by the time the reply arrives,
                    // so the views are left alone.
                    if (getContext() == null) {
                        return;
                    }
                    if (mFollowCount != null) {
                        // A null count is displayed as the text "null".
                        mFollowCount.setText(data + "");
                    }
                }

                @Override
                public void onError(String message, int errorCode) {

                }
            });
        }
    }

    /**
     * Forwards the stop to project-list pages only; template pages are skipped.
     */
    public void stopRefresh() {
        if (mMyProjectListFragments != null && mMyProjectListFragments.size() > 0) {
            for (Fragment fragment : mMyProjectListFragments) {
                if (fragment instanceof MyProjectListFragment) {
                    ((MyProjectListFragment) fragment).stopRefresh();
                }
            }
        }
    }

    public ToolBarView getmToolBarView() {
        if (mToolBarView == null) {
            // Looks up the tool bar lazily through getView(), so it must not be called before
            // onCreateView has returned a view.
            mToolBarView = (ToolBarView) getView().findViewById(R.id.tool_bar);
        }
        return mToolBarView;
    }

    public void setmToolBarView(ToolBarView mToolBarView) {
        this.mToolBarView = mToolBarView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The avatar and the setting button open the same screen and record the same
            // statistics key.
            case R.id.avatar:
                SettingActivity.open(getActivity());
                mContext.addUmengClickStatistics("Profile_Account_ClickKey");
                break;
            case R.id.setting:
                SettingActivity.open(getActivity());
                mContext.addUmengClickStatistics("Profile_Account_ClickKey");
                break;
            case R.id.maka_notice:
                NotifyActivity.open(getActivity());
                mContext.addUmengClickStatistics("Profile_Notify_ClickKey");
                new DailyClickStats().recordClick("Mine_Notice_User_ClickKey",mContext);
                // Marks notices read in the repository and hides the dot at once, without waiting
                // for the next fetch.
                moveTime();
                mViewNoticeRedDot.setVisibility(View.GONE);
                break;
            case R.id.collectLayout:
                // Passes the follow count stored in the user detail, not the number shown in
                // mFollowCount.
                MyFavDesignersActivity.start(getActivity(),UserSession.getInstance().getUserDetail().getFollowDesignerCount());
                break;
            case R.id.option_mobile_parent:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.option_computer_parent:
                mViewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetNoticeSuccess(HomeNotice homeNotice) {
        // Logged-in users get the dot in this header. Logged-out users have it forwarded to the
        // SettingFragment, if onResume has created one.
        if (UserSession.isLoggedIn()) {
            setNoticeRed(homeNotice.getNoticeRed().getStatus());
        } else if (mSettingFragment != null) {
            mSettingFragment.setNoticeRed(homeNotice.getNoticeRed().getStatus());
        }
        if (getActivity() instanceof HomeActivity) {
            HomeActivity mContext = (HomeActivity) getActivity();
            // The host's red markers turn on when either the user flag or the notice status equals
            // 1, and turn off otherwise.
            if (homeNotice.getUserRed() == 1 || homeNotice.getNoticeRed().getStatus() == 1) {
                ((HomeActivity) getActivity()).setRed(true);
                mContext.setNoticeRed(true);
            } else {
                mContext.setNoticeRed(false);
                ((HomeActivity) getActivity()).setRed(false);
            }
        }
    }
    /**
     * Marks notices read through the repository.
     */
    public void moveTime() {
        if(mAHomeNotice != null) {
            mAHomeNotice.markNoticeRead();
        }
    }
    /**
     * 设置通知的小红点的状态是否要显示
     *
     * @param status
     */
    public void setNoticeRed(int status) {
        // Ignored before the view exists; statuses other than 0 and 1 leave the dot's visibility
        // unchanged.
        if (mViewNoticeRedDot != null) {
            if (status == 0) {
                mViewNoticeRedDot.setVisibility(View.GONE);
            } else if (status == 1) {
                mViewNoticeRedDot.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showMineTemplate() {
        // Switches to the template page only for logged-in users; logged-out users stay where they
        // are.
        if (UserSession.isLoggedIn()) {
            mViewPager.setCurrentItem(1);
        }
    }
}
