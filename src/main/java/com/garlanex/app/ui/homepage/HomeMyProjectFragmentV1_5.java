/*
 * Shows the signed-in user's project page: a collapsible header with avatar, nickname and level
 * above a project list held in a child fragment. When no one is signed in, it shows the settings
 * screen instead. The host must be a HomeActivity, because onAttach stores it and it supplies the
 * shared image loader and the fragment slot. onCreateView inflates the layout once, and initView
 * then builds the list child and the header animation. Each onResume refills the header from the
 * current session. The toolbar reports a collapse factor, and the header's size, position, opacity
 * and colours are driven from it.
 */
package com.garlanex.app.ui.homepage;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.ui.own.SettingActivity;
import com.garlanex.app.ui.own.SettingFragment;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.view.ToolBarView;
import com.umeng.analytics.MobclickAgent;

public class HomeMyProjectFragmentV1_5 extends BaseFragment implements View.OnClickListener{

    public static boolean mPcTipShow;
    private static final String TAG = "HomeMyProjectFragment";
    /**
     * Eleven greys running from black to white, indexed by how far the header has collapsed.
     */
    private static final int[] TRANS_COLOR = {
            0xff000000, 0xff111111, 0xff222222, 0xff333333, 0xff555555,
            0xff777777, 0xff999999, 0xffbbbbbb, 0xffdddddd, 0xffeeeeee, 0xffffffff
    };
    private ToolBarView mToolBarView;
    private ImageView mAvatar;
    private TextView mName, mLevel;
    private HomeActivity mContext;
    private NetworkImageLoader mImageLoader;

    private FrameLayout mOptionBar;

    /**
     * Right margin in pixels that centres the avatar at full size; it is the target the collapse
     * animation returns to when factor is 1.
     */
    private int mAvatarMarginRight;
    private View mView;
    private MyProjectListFragment mMyProjectListFragment;
    public FrameLayout mListFrame;
    private TextView mProjectTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a HomeActivity.
        mContext = (HomeActivity) getActivity();
        Log.i(TAG, "--mContext.mFragments-->" + mContext.mFragments);
    }

    public NetworkImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void setImageLoader(NetworkImageLoader imageLoader) {
        this.mImageLoader = imageLoader;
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
        MobclickAgent.onPageStart("MineProject_ViewKey");
        // Registers this instance in the host's first fragment slot on every resume.
        mContext.mFragments[0] = this;
        if (UserSession.isLoggedIn()) {
            mToolBarView.setVisibility(View.VISIBLE);
            mName.setText(UserSession.getInstance().getUserDetail().getNickname());
            mLevel.setBackgroundResource(SettingFragment.getLevelBg());
            mLevel.setText(SettingFragment.getLevelName());
            String avatarUrl = UserSession.getInstance().getUserDetail().getmAvatar();
            // A null or blank avatar leaves whatever image is already in the view.
            if (avatarUrl != null && avatarUrl.trim().length() != 0) {
                //loadMode true 直接加载      false   拼接参数
                boolean loadMode = new AppStateManager((MakaCommonActivity) getActivity()).isLoadTypeTwo();
                // A full URL is requested as a 70dp thumbnail unless the direct-load mode is set.
                // A relative path is always prefixed with the image host and sized as a thumbnail.
                if (StringUtil.isUrl(avatarUrl)) {
                    if (!loadMode) {
                        avatarUrl = OkHttpUtil.buildThumbnailUrl(avatarUrl, ScreenUtils.dpToPx(70.0F), ScreenUtils.dpToPx(70.0F));
                    }
                }else{
                    avatarUrl = OkHttpUtil.buildThumbnailUrl(ApiUrls.imageHost + avatarUrl, ScreenUtils.dpToPx(70.0F), ScreenUtils.dpToPx(70.0F));
                }
                mImageLoader.loadImageIntoView(avatarUrl, ScreenUtils.dpToPx(70.0F), ScreenUtils.dpToPx(70.0F), mAvatar);
            }
        } else {
            // Signed-out users get a fresh SettingFragment in setting_view each time this resumes.
            getChildFragmentManager().beginTransaction().replace(R.id.setting_view, SettingFragment.newInstance(mContext.getmImageLoader())).commit();
            mToolBarView.setVisibility(View.GONE);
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
        // The view is inflated once and kept. On later calls it is detached from its old parent,
        // because a view with a parent cannot be added to another container.
        if (null == mView) {
            mView = View.inflate(getActivity(), R.layout.fragment_my_project_v_1_5, null);
            mView.setBackgroundColor(Color.parseColor("#FFF0F0F0"));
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

    public static HomeMyProjectFragmentV1_5 newInstance() {
        return new HomeMyProjectFragmentV1_5();
    }

    private void initView() {
        mToolBarView = (ToolBarView) mView.findViewById(R.id.my_project_view);
        mAvatar = (ImageView) mView.findViewById(R.id.avatar);
        mName = (TextView) mView.findViewById(R.id.name);
        mOptionBar = (FrameLayout) mView.findViewById(R.id.option_bar);
        mLevel = (TextView) mView.findViewById(R.id.level);
        mListFrame = (FrameLayout) mView.findViewById(R.id.list_frame);
        mProjectTitle = (TextView) mView.findViewById(R.id.my_project_title);
        setToolBarAnimation();
        mAvatar.setOnClickListener(this);
        // An injected loader takes precedence; otherwise the host activity's loader is used.
        if (null == mImageLoader) {
            mImageLoader = mContext.getmImageLoader();
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAvatar.getLayoutParams();
        layoutParams.gravity = Gravity.RIGHT;
        // Centres the full 75dp avatar under right gravity. Example: a 1080px screen at density 3
        // gives (1080 - 225) / 2 = 427px.
        mAvatarMarginRight = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(75.0F)) / 2;
        layoutParams.rightMargin = mAvatarMarginRight;
        mAvatar.setLayoutParams(layoutParams);

        // The list fragment gets the toolbar view so it can drive the header collapse.
        mMyProjectListFragment = MyProjectListFragment.newInstance(mToolBarView);
        getChildFragmentManager().beginTransaction().replace(R.id.list_frame, mMyProjectListFragment).commit();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mListFrame.getLayoutParams();
        // The list fills the screen height minus the status bar and two fixed 44dp and 48dp bands.
        // For example, 1920 - 75 - 132 - 144 = 1569px at density 3.
        lp.height = ScreenUtils.getScreenHeight() - ScreenUtils.getStatusBarHeight(getResources()) - ScreenUtils.dpToPx(44.0F) - ScreenUtils.dpToPx(48.0F);
        mListFrame.setLayoutParams(lp);
    }

    public void setToolBarViewRed(String token, String red_id) {
        KeyboardUtil.log(token + " red " + " " + red_id);
    }

    private void setToolBarAnimation() {

        // factor 1 = header fully expanded, 0 = collapsed
        mToolBarView.setmOnTopHeightChangeListener(new ToolBarView.OnTopHeightChangeListener() {
            @Override
            public void onTopHeightChange(float factor) {
                // Out-of-range factors are ignored, so every interpolation below stays between its
                // collapsed and expanded values.
                if (factor < 0 || factor > 1) {
                    return;
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAvatar.getLayoutParams();
                // The avatar scales from 30dp when collapsed to 75dp when expanded, matching the
                // 75dp used for the centring margin.
                layoutParams.width = (int) ((45.0F * factor + 30.0F) * ScreenUtils.getScreenDensity());
                layoutParams.height = (int) ((45.0F * factor + 30.0F) * ScreenUtils.getScreenDensity());
                layoutParams.topMargin = (int) ((63.5F * factor + 7.0F) * ScreenUtils.getScreenDensity());
                // The right margin moves linearly from 7dp when collapsed to the centring margin
                // when expanded.
                layoutParams.rightMargin = (int) ((7.0F * ScreenUtils.getScreenDensity()) + ((mAvatarMarginRight - (7.0F * ScreenUtils.getScreenDensity())) * factor));
                mAvatar.setLayoutParams(layoutParams);

                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) mName.getLayoutParams();
                // The name slides from 5dp to 165.5dp from the top and fades out as the header
                // collapses.
                layoutParams2.topMargin = (int) ((5.0F + 160.5F * factor) * ScreenUtils.getScreenDensity());
                mName.setLayoutParams(layoutParams2);
                mName.setAlpha(factor);

                // The option bar's first child fades in as the header collapses, the reverse of
                // the name.
                mOptionBar.getChildAt(0).setAlpha(1 - factor);

                FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) mName.getLayoutParams();
                // The level badge is shown only while the header is at least 80% expanded.
                if (factor < 0.8) {
                    mLevel.setAlpha(0);
                } else {
                    mLevel.setAlpha(1);
                }

                // Index 10 * (1 - factor) picks the title colour. Factor 1 gives black, 0 gives
                // white, and 0.55 gives 4.5, truncated to 4, which is 0xff555555.
                mProjectTitle.setTextColor(TRANS_COLOR[(int) (10 * (1 - factor))]);
                // The option bar is shown only once the header is more than 80% collapsed.
                if (factor < 0.2) {
                    mOptionBar.setVisibility(View.VISIBLE);
                } else {
                    mOptionBar.setVisibility(View.GONE);
                }

            }
        });
    }

    private void setViewData() {
    }

    public void stopRefresh() {
        // The list fragment exists only after the first onCreateView, so calls made before then do
        // nothing.
        if (null != mMyProjectListFragment) {
            mMyProjectListFragment.stopRefresh();
        }
    }

    public ToolBarView getmToolBarView() {
        return mToolBarView;
    }

    public void setmToolBarView(ToolBarView mToolBarView) {
        this.mToolBarView = mToolBarView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                // Tapping the avatar opens the settings screen.
                SettingActivity.open(getActivity());
                break;
        }
    }
}
