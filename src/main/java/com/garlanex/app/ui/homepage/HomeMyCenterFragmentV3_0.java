/*
 * Shows the user's "my" page inside the home activity: name, avatar, a notice red dot and a set of
 * menu rows that open other screens. Each time the page resumes or becomes visible, the lifecycle
 * callbacks read the login state and redraw name and avatar through initView. A NotifyStatusLoader
 * is created only while a session exists and reports back through onNotify, which toggles the red
 * dot. Two event-bus subscriptions are made in onCreate and released in onDestroy; one reacts to
 * phone-binding requests and the other to logout. All row clicks go through one handler, which
 * opens some rows directly and sends the rest to login when signed out.
 */
package com.garlanex.app.ui.homepage;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.garlanex.app.R;
import com.garlanex.app.homepage.NotifyStatusLoader;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.common.webview.WebViewUrl;
import com.garlanex.app.debug.DebugActivity;
import com.garlanex.app.store.holder.EmptyHolder;
import com.garlanex.app.store.holder.EnabledHolder;
import com.garlanex.app.store.ui.activity.CommonWebViewActivity;
import com.garlanex.app.store.ui.activity.MyTemplatesActivity;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.ui.own.HistoryListActivity;
import com.garlanex.app.ui.own.SettingAllActivity;
import com.garlanex.app.ui.own.SettingDetailActivity;
import com.garlanex.app.ui.own.SettingFeedbackActivity;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.rx.SubscriptionUtil;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.statusbar.StatusBarUtil;
import com.garlanex.app.util.io.DailyClickStats;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.share.ShareLoginHelper;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.view.BindPhoneDialog;
import com.garlanex.app.util.view.ShareDialog;
import com.garlanex.app.util.view.ShareView;
import com.umeng.analytics.MobclickAgent;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Implements NotifyCallback so the notice loader can push its unread state back into this
 * fragment.
 */
public class HomeMyCenterFragmentV3_0 extends BaseFragment implements NotifyStatusLoader.NotifyCallback {

    private static final String TAG = "HomeMyProjectFragment";
    /**
     * These bound views are filled when onCreateView binds and set to null by unbind in
     * onDestroyView, so they are usable only between those two calls.
     */
    @BindView(R.id.avatar)
    ImageView mAvatar;
    @BindView(R.id.notice_red_dot)
    View mViewNoticeRedDot;
    @BindView(R.id.name)
    TextView mName;
    /**
     * Host activity, cast on attach and again on every resume; the cast throws ClassCastException
     * if the host is not a HomeActivity.
     */
    private HomeActivity mContext;
    /**
     * Root view from onCreateView; initView looks up the test row in it, and the share dialog is
     * shown against it.
     */
    private View mView;
    private View mMyLayout ;                    // 我的页面
    private Unbinder unbinder;
    /**
     * Both subscriptions are kept only so onDestroy can release them.
     */
    private Subscription mLoginSubscription;
    private Subscription mLogoutSubscription;
    /**
     * Created on the first share click and reused afterwards; onStop dismisses it.
     */
    private ShareDialog mSharePop;
    /**
     * Taken from the share dialog on each share click; onResume and onStop dismiss its loading
     * indicator.
     */
    private ShareLoginHelper mShareOrLogin; // 分享
    /**
     * Stays null while logged out; onCreate, setUserVisibleHint or onResume create it when a
     * session exists, and it is cleared on logout and destroy.
     */
    private NotifyStatusLoader mNotifyMission;

    public static HomeMyCenterFragmentV3_0 newInstance() {
        return new HomeMyCenterFragmentV3_0();
    }

    /**
     * Acts only when the page becomes visible, since this may be called before the fragment is
     * attached or created. It refreshes the notice state if logged in, creating the loader first
     * when a logout has cleared it, then tints the status bar and records a stat.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (UserSession.isLoggedIn()) {
                if (mNotifyMission == null) {
                    mNotifyMission = new NotifyStatusLoader(this);
                }
                mNotifyMission.checkStatus();
            }
            // getActivity is null when the hint arrives before attach, so the tint is skipped
            // then.
            if (getActivity() != null) {
                StatusBarUtil.setColor(getActivity(), -10969912, 0);
            }
            StatUtil.recordClick("NEW_BAR_ME_ACTIVE");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reads the host through getActivity, which returns the same activity once super.onAttach
        // has run.
        mContext = (HomeActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserSession.isLoggedIn()) {
            mNotifyMission = new NotifyStatusLoader(this);
        }
        // Subscribing here, once per fragment instance rather than per view, keeps the listeners
        // alive across view recreation until onDestroy.
        initLoginSubscription();
        initLogoutSubscription();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Logs the previous root view, which is null on first creation and the old view when the
        // view is rebuilt.
        Log.i(TAG,"--onCreateView->" + mView);

        // Inflating with a null parent means the container's layout params are not applied to the
        // root.
        mView = View.inflate(getActivity(), R.layout.fragment_my_project_v3_0, null);
        unbinder = ButterKnife.bind(this, mView);

        mMyLayout = mView.findViewById(R.id.mycenter_layout);  // 我的页面

        // Set in code, so it overrides any background given by the layout.
        mView.setBackgroundColor(Color.parseColor("#FFF0F0F0"));
        StatUtil.recordClick("Page_MyProject");
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG,"----onResume----->");
        // Login state is checked again on every resume, so returning from login, settings or
        // logout redraws the page.
        if (StringUtil.isNotEmpty(UserSession.getCurrentUid())) {
            Log.i("user",UserSession.getCurrentUid());
        }
        mContext = (HomeActivity) getActivity();
        // Records this instance at index 3 of the host's fragment array; an array shorter than
        // four throws here.
        mContext.mFragments[3] = this;

        // 登录
        if (UserSession.isLoggedIn()) {
            if (mNotifyMission == null) {
                mNotifyMission = new NotifyStatusLoader(this);
            }
            mNotifyMission.checkStatus();

            mMyLayout.setVisibility(View.VISIBLE);              // 设置登录态显示
            // Pairs with onPageEnd in onPause for the analytics page timing.
            MobclickAgent.onPageStart("MineProject_ViewKey");
            initView(true);
        } else {   // 退出
            mMyLayout.setVisibility(View.VISIBLE);
            initView(false);
        }

        // Clears a loading indicator left over from a share flow when the user comes back.
        if (mShareOrLogin != null) {
            mShareOrLogin.dismissLoading();
        }

    }

    /**
     * The null check covers a loader result that arrives after unbind has nulled the bound views.
     */
    @Override
    public void onNotify(boolean isNotify) {
        if (mViewNoticeRedDot != null) {
            mViewNoticeRedDot.setVisibility(isNotify ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG,"----onpause----->");
        MobclickAgent.onPageEnd("MineProject_ViewKey");
    }

    /**
     * Closes the share dialog and its loading state when the page leaves the screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mShareOrLogin != null) {
            mShareOrLogin.dismissLoading();
        }
        if (mSharePop != null) {
            mSharePop.dismiss();
        }
    }

    /**
     * Listens for EnabledHolder events on the main thread; a true value shows the phone-binding
     * dialog, which requires the host to be a MakaCommonActivity.
     */
    private void initLoginSubscription() {
        mLoginSubscription = EventBus.getInstance().subscribe(EnabledHolder.class, new Action1<EnabledHolder>() {
            @Override
            public void call(EnabledHolder holder) {
                // Events carrying false are ignored.
                if (!holder.getEnabled()) return;
                BindPhoneDialog phoneDialog = new BindPhoneDialog((MakaCommonActivity) getActivity());
                phoneDialog.show();
            }
        }, AndroidSchedulers.mainThread());
    }

    /**
     * Any EmptyHolder event is treated as a logout. The handler resets the page to its signed-out
     * look and drops the loader, so a later resume or visibility change creates a fresh one only
     * after a new login. It runs on the main thread because it touches views.
     */
    private void initLogoutSubscription() {
        mLogoutSubscription = EventBus.getInstance().subscribe(EmptyHolder.class, new Action1<EmptyHolder>() {
            @Override
            public void call(EmptyHolder holder) {
                // 显示初始化
                mMyLayout.setVisibility(View.VISIBLE);
                mViewNoticeRedDot.setVisibility(View.GONE);
                mNotifyMission = null;
                initView(false);
            }
        }, AndroidSchedulers.mainThread());
    }

    /**
     * Loads the avatar from the user detail and shows it resized to a 70dp square.
     */
    private void initAvatar() {
        String avatar = UserSession.getInstance().getUserDetail().getmAvatar();
        // 显示头像
        if (avatar == null || avatar.trim().length() == 0) {
            return;
        }
        AppStateManager appStateManager = new AppStateManager((MakaCommonActivity) getActivity());
        String keyAvatar = "";
        if(appStateManager.isLoadTypeTwo()) {
            keyAvatar = "MAKA_" + UserSession.getInstance().getUserDetail().getmUid();
        }
        // 非完整地址时拼接图片服务器地址并生成缩略图地址
        if (!StringUtil.isHttpUrl(avatar)) {
            // The image host comes from the server's res_configs, test server or not.
            avatar = OkHttpUtil.buildThumbnailUrl(ApiUrls.imageHost + avatar, ScreenUtils.dpToPx(70.0F), ScreenUtils.dpToPx(70.0F));
        }
        ImageLoaders.getActivityLoader(getContext()).displayImageResized(avatar, mAvatar, ScreenUtils.dpToPx(70.0F), ScreenUtils.dpToPx(70.0F));
    }

    // 根据登录态初始化view
    private void initView(boolean isLogin) {
        if (isLogin) {
            mName.setText(UserSession.getInstance().getUserDetail().getNickname());
            initAvatar();
        } else {
            mName.setText(getString(R.string.text_please_click_to_login));
            mAvatar.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.maka_avatar_default));
        }
        // 不投放到线上的页面处理
        mView.findViewById(R.id.test_layout).setVisibility(View.GONE);
    }

    /**
     * Two switches split the rows. The first handles rows that need no login and returns. Any
     * other id reaches the login gate, which opens LoginActivity when signed out; otherwise the
     * second switch runs. For example, tapping vip_layout while signed out opens LoginActivity,
     * not the member page.
     */
    @OnClick({R.id.avatar, R.id.maka_notice, R.id.setting, R.id.mine_template_layout,
            R.id.mine_wallet_layout, R.id.vip_layout, R.id.welfare_layout, R.id.share_layout,
            R.id.encourage_layout, R.id.advice_layout, R.id.vip_card_layout, R.id.designer_layout,
            R.id.setting_layout, R.id.test_layout
    })
    public void onClick(View view) {

        // 无需登录的点击事件
        switch (view.getId()) {
            // Builds the share payload from the launcher icon bitmap and fixed texts, reuses the
            // dialog if it exists and refreshes mShareOrLogin from it before showing.
            case R.id.share_layout:  // 传播应用
                StatUtil.recordClick("NEW_ME_SHARE_CLICK");
                ShareView.Share share = new ShareView.Share();
                share.image = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                share.title = "那些逆天的营销，原来都是这么玩出来的！";
                share.content = "Folio，简单、强大的H5创作平台";
                share.url = "http://www.folio.example/home/download.html";
                share.qrCodeUrl = "native";

                if (mSharePop == null) {
                    mSharePop = new ShareDialog(getActivity(), false);
                }
                mShareOrLogin = mSharePop.getShare();
                mSharePop.setShareData(share);
                mSharePop.show(mView);
                return;
            case R.id.encourage_layout: // 给予鼓励
                ((MakaCommonActivity)getActivity()).addUmengClickStatistics("ScoreTypeMAKA_ClickKey");
                KeyboardUtil.openMarket(getActivity());
                return;
            case R.id.advice_layout:   // 意见反馈
                StatUtil.recordClick("NEW_ME_FEEDBACK_CLICK");
                SettingFeedbackActivity.open(getActivity());
                StatUtil.recordClick("Profile_feedback_ClickKey");
                return;
            case R.id.designer_layout: //模板设计师
                StatUtil.recordClick("NEW_ME_DESIGNER_CLICK");
                CommonWebViewActivity.start(getActivity(), "http://viewer.folio.example/k/IJTV60AJ", getString(R.string.maka_template_designer_recruit));
                return;
            case R.id.setting_layout: // 设置页面
                StatUtil.recordClick("NEW_ME_SETTING_CLICK");
                SettingAllActivity.open(getActivity());
                StatUtil.recordClick("Profile_Setting_ClickKey");
                return;
            case R.id.test_layout:  //测试代码
                DebugActivity.launch(getActivity());
                return;
        }

        // 需要登录的点击事件
        if (!UserSession.isLoggedIn()) {
            LoginActivity.open(getActivity());
            return;
        }

        switch (view.getId()) {
            case R.id.avatar:           // 修改资料
                StatUtil.recordClick("NEW_ME_AVTOR_CLICK");
                SettingDetailActivity.open(getActivity());
                mContext.addUmengClickStatistics("Profile_Account_ClickKey");
                break;
            case R.id.setting:
                StatUtil.recordClick("NEW_ME_EDIT_CLICK");
                SettingDetailActivity.open(getActivity());
                mContext.addUmengClickStatistics("Profile_Account_ClickKey");
                break;
            case R.id.maka_notice:      // 通知
                StatUtil.recordClick("NEW_ME_NOTICE_CLICK");
                NotifyActivity.open(getActivity());
                mContext.addUmengClickStatistics("Profile_Notify_ClickKey");
                new DailyClickStats().recordClick("Mine_Notice_User_ClickKey", mContext);
                // The red dot is hidden as soon as the notice screen opens, and the loader checks
                // again on the next resume or visibility change.
                mViewNoticeRedDot.setVisibility(View.GONE);
                break;
            case R.id.mine_template_layout:        // 我的模板
                StatUtil.recordClick("NEW_ME_TEMPLATE_CLICK");
                MyTemplatesActivity.start(getActivity());
                break;
            case R.id.mine_wallet_layout:         // 我的钱包
                StatUtil.recordClick("NEW_ME_WALLET_CLICK");
                HistoryListActivity.open(getActivity());
                StatUtil.recordClick("Profile_Bill_ClickKey");
                break;
            case R.id.vip_layout:          // 我的会员
                StatUtil.recordClick("NEW_ME_MEMBER_CLICK");
                // WebViewUrl.buildUrl turns each relative path into the address opened in the
                // common web view, titled from a string resource.
                String vipUrl = WebViewUrl.buildUrl("appfs/member/center");
                CommonWebViewActivity.start(getContext(), vipUrl, getString(R.string.text_my_member));
                break;
            case R.id.welfare_layout:      // 福利中心
                StatUtil.recordClick("NEW_ME_TASKCENTER_CLICK");
                String taskUrl = WebViewUrl.buildUrl("appfs/task/center");
                CommonWebViewActivity.start(getContext(), taskUrl, getString(R.string.text_welfare_center));
                break;
            case R.id.vip_card_layout:       // 会员卡兑换
                StatUtil.recordClick("NEW_ME_EXCHANGE_CLICK");
                String vipCordUrl = WebViewUrl.buildUrl("appfs/convert/vip");
                CommonWebViewActivity.start(getContext(), vipCordUrl, getString(R.string.text_member_card_convert));
                break;

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views and removes their click listeners; the fragment instance and its
        // subscriptions stay alive.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        // Releasing both subscriptions before super ensures no bus event reaches a destroyed
        // fragment.
        SubscriptionUtil.unsubscribe(mLoginSubscription);
        SubscriptionUtil.unsubscribe(mLogoutSubscription);
        mNotifyMission = null;
        super.onDestroy();
    }
}
