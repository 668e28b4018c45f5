/*
 * Builds the profile and settings page, with rows for account, notices, billing, sharing,
 * feedback, cache and more that are shown or hidden by login state. onAttach keeps the host as a
 * MakaCommonActivity. onActivityCreated finds the views and wires the rows to onClick. Each
 * onResume refills name, level, email or id, balance and avatar from the UserSession's user
 * detail. onClick routes each row id to another screen, a dialog, a share sheet or a cache clear.
 * Static helpers turn the user's level into a name, a background or a drawn badge, and
 * setNoticeRed and setUserInfo let other code update the red dot and the balance.
 */
package com.garlanex.app.ui.own;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.model.login.UserDetailModel;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.presenter2.SettingView;
import com.garlanex.app.store.pay.StoreSectionType;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.homepage.HomeMyCenterFragment;
import com.garlanex.app.ui.homepage.NotifyActivity;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.io.DailyClickStats;
import com.garlanex.app.util.myproject.NetworkPhotoTask;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.RemindDialog;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.view.ServiceView;
import com.garlanex.app.util.view.ShareDialog;
import com.garlanex.app.util.view.ShareView;

/**
 * 系统设置frag
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, SettingView {

    private static final String TAG = "SettingFragment";

    /**
     * Title and body text placed into the share data that is built when the share row is tapped.
     */
    public static final String SHARE_TITLE   = "那些逆天的营销，原来都是这么玩出来的！";
    public static final String SHARE_CONTENT = "STUDIO，简单、强大的H5创作平台";
    // 申请加入设计团队
    public static final String MAKA_DESIGNER = "http://viewer.studio.example/k/IJTV60AJ";
    // 与您合作
    public static final String MAKA_COOPERATION = "http://viewer.studio.example/k/E8IXNRL0";
    // 推广下载
    public static final String MAKA_DOWNLOAD = "http://www.studio.example/home/download.html";
    /**
     * Parallel tables indexed by user level 0 to 5; getLevelName and getLevelDrawable clamp larger
     * levels to the last entry.
     */
    private static final int[] levels = {R.string.maka_level0, R.string.maka_level1, R.string.maka_level2, R.string.maka_level3, R.string.maka_level4, R.string.maka_level5};
    private static final int[] levelColor = {R.color.maka_level0, R.color.maka_level1, R.color.maka_level2, R.color.maka_level3, R.color.maka_level4, R.color.maka_level5};
    /**
     * Set through newInstance or, in onResume while still null, taken from a HomeActivity or
     * SettingActivity host; onResume uses it to load the avatar.
     */
    private NetworkImageLoader mImageLoader;
    private ImageView mLoginAvatar;
    private FrameLayout mLoginLayout;

    private RelativeLayout mToDetail;
    private RelativeLayout mFeedback;
    private RelativeLayout mNotice;
    private RelativeLayout mScore;
    private RelativeLayout mShare;
    private RelativeLayout mAbout;
    private TextView mName;
    private TextView mEmail;
    private ImageView mAvatar;
    private RelativeLayout mAccountSecurity;
    private RelativeLayout mDesigner;
    private RelativeLayout mCooperation;
    private TextView mAcountBalan;
    private RelativeLayout mMineTemplate;
    private TextView mMineTemplateSize;
    private RelativeLayout mDeleteCache;
    private TextView mLevel;
    private RelativeLayout mService;
    private RelativeLayout mHistoryBill;
    private RelativeLayout mRemainder;
    private RelativeLayout mSetting;
    /**
     * Recreated on each successful cache clear and kept in a field so its own button listener can
     * dismiss it.
     */
    private RemindDialog mClearCacheDialog;
    private RelativeLayout mPay;
    /**
     * Created on the first share tap and reused afterwards; onRequestPermissionsResult forwards to
     * it while it is showing.
     */
    private ShareDialog mSharePop;
    private TextView mMineBalance;
    private View mViewNoticeRedDot;

    private ServiceView mServiceView;
    /**
     * Host activity stored in onAttach; used for click statistics, the service view and
     * AppStateManager.
     */
    private MakaCommonActivity mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the views are looked up later through getView in
        // onActivityCreated.
        return View.inflate(getActivity(), R.layout.fragment_setting, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, since setViewData uses the fields it fills.
        initView();
        setViewData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a MakaCommonActivity.
        mContext = (MakaCommonActivity) activity;
    }

    /**
     * Looks up the rows and text views in the inflated layout; newer_guide is the only one that
     * gets its click listener here.
     */
    private void initView() {
        mToDetail = (RelativeLayout) getView().findViewById(R.id.to_detail);
        mFeedback = (RelativeLayout) getView().findViewById(R.id.feedback);
        mScore = (RelativeLayout) getView().findViewById(R.id.score);
        mShare = (RelativeLayout) getView().findViewById(R.id.share);
        mName = (TextView) getView().findViewById(R.id.name);
        mEmail = (TextView) getView().findViewById(R.id.email);
        mAvatar = (ImageView) getView().findViewById(R.id.avatar);
        mAbout = (RelativeLayout) getView().findViewById(R.id.about);
        mLoginAvatar = (ImageView) getView().findViewById(R.id.setting_avatar);
        mLoginLayout = (FrameLayout) getView().findViewById(R.id.setting_login);
        getView().findViewById(R.id.newer_guide).setOnClickListener(this);
        mDesigner = (RelativeLayout) getView().findViewById(R.id.template_designer);
        mCooperation = (RelativeLayout) getView().findViewById(R.id.cooperation);
        mLevel = (TextView) getView().findViewById(R.id.level);
        mService = (RelativeLayout) getView().findViewById(R.id.service);
        mPay = (RelativeLayout) getView().findViewById(R.id.pay);
        mMineBalance = (TextView) getView().findViewById(R.id.mine_balance);
        mMineTemplate = (RelativeLayout) getView().findViewById(R.id.mine_template);
        mMineTemplateSize = (TextView) getView().findViewById(R.id.mine_template_size);
        mAccountSecurity = (RelativeLayout) getView().findViewById(R.id.account_security);
        mNotice = (RelativeLayout) getView().findViewById(R.id.setting_notice);
        mRemainder = (RelativeLayout) getView().findViewById(R.id.remainder);
        mHistoryBill = (RelativeLayout) getView().findViewById(R.id.history_bill);
        mSetting = (RelativeLayout) getView().findViewById(R.id.setting);
        mDeleteCache = (RelativeLayout) getView().findViewById(R.id.delete_cache);
        mAcountBalan = (TextView) getView().findViewById(R.id.remain_account);
        mViewNoticeRedDot = getView().findViewById(R.id.notice_red_dot);
    }

    private void setViewData() {
        mToDetail.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mNotice.setOnClickListener(this);
        mAccountSecurity.setOnClickListener(this);
        mScore.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mLoginAvatar.setOnClickListener(this);
        mDesigner.setOnClickListener(this);
        mCooperation.setOnClickListener(this);
        mService.setOnClickListener(this);
        getView().findViewById(R.id.maka_notice).setOnClickListener(this);
        getView().findViewById(R.id.feedback).setOnClickListener(this);
        mPay.setOnClickListener(this);
        mMineTemplate.setOnClickListener(this);
        // The service row is hidden in both login states, even though it has a click listener.
        mService.setVisibility(View.GONE);
        // Logged-in users lose the login prompt and the general rows (feedback, about,
        // cooperation, share, score, cache). Logged-out users lose the account rows (detail,
        // notice, security, balance, bills, settings).
        if (UserSession.isLoggedIn()) {
            mLoginLayout.setVisibility(View.GONE);
            mFeedback.setVisibility(View.GONE);
            mAbout.setVisibility(View.GONE);
            mCooperation.setVisibility(View.GONE);
            mShare.setVisibility(View.GONE);
            mScore.setVisibility(View.GONE);
            mDeleteCache.setVisibility(View.GONE);
        } else {
            mToDetail.setVisibility(View.GONE);
            getView().findViewById(R.id.setting_notice).setVisibility(View.GONE);
            mAccountSecurity.setVisibility(View.GONE);
            mRemainder.setVisibility(View.GONE);
            mHistoryBill.setVisibility(View.GONE);
            mSetting.setVisibility(View.GONE);
        }
        // These four listeners are set whatever the row's visibility.
        mRemainder.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mHistoryBill.setOnClickListener(this);
        mDeleteCache.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only a null loader is replaced, so one supplied through newInstance is kept; hosts of
        // other types leave it null.
        if (mImageLoader == null) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity instanceof HomeActivity) {
                mImageLoader = ((HomeActivity) fragmentActivity).getmImageLoader();
            } else if (fragmentActivity instanceof SettingActivity) {
                mImageLoader = ((SettingActivity) fragmentActivity).getmImageLoader();
            }
        }
        // While logged out nothing below runs, so the texts and avatar keep their current content.
        if (UserSession.isLoggedIn()) {
            // A null or empty nickname shows the hint string instead.
            if (UserSession.getInstance().getUserDetail().getNickname() != null && !"".equals(UserSession.getInstance().getUserDetail().getNickname())) {
                mName.setText(UserSession.getInstance().getUserDetail().getNickname());
            } else {
                mName.setText(R.string.maka_setting_nickName_tips);
            }
            mLevel.setBackgroundResource(getLevelBg());
            mLevel.setText(SettingFragment.getLevelName());
            String nickMail = UserSession.getInstance().getUserDetail().getmEmail();
            // When isLoadTypeTwo is true, the email line shows "STUDIO_" followed by the uid and
            // the account security row is hidden.
            boolean isTwoType = new AppStateManager(mContext).isLoadTypeTwo();
            if (isTwoType){
                nickMail = "STUDIO_" + UserSession.getInstance().getUserDetail().getmUid();
                mAccountSecurity.setVisibility(View.GONE);
            }
            mEmail.setText(nickMail);
            mAcountBalan.setText(UserSession.getInstance().getUserDetail().getmAcountBalance());
            String avatar = UserSession.getInstance().getUserDetail().getmAvatar();
            // A null or blank avatar leaves the image view as it is.
            if (avatar != null && avatar.trim().length() != 0) {
                // A full URL becomes a 70dp thumbnail URL unless isTwoType, in which case it is
                // loaded as given. Any other value is treated as a path and prefixed with
                // imageHost on the default server, otherwise with imageHostPath.
                if (StringUtil.isUrl(avatar)) {
                    if (!isTwoType){
                        avatar = OkHttpUtil.buildThumbnailUrl(avatar, ScreenUtils.dpToPx(70.0F), ScreenUtils.dpToPx(70.0F));
                    }
                } else {
                    if (ApiUrls.isDefaultServer()) {
                        avatar = OkHttpUtil.buildThumbnailUrl(ApiUrls.imageHost + avatar, ScreenUtils.dpToPx(70.0F), ScreenUtils.dpToPx(70.0F));
                    } else {
                        avatar = OkHttpUtil.buildThumbnailUrl(ApiUrls.imageHostPath + avatar, ScreenUtils.dpToPx(70.0F), ScreenUtils.dpToPx(70.0F));
                    }
                }
                // Loaded at the same 70dp square size that was used to build the thumbnail URL.
                mImageLoader.loadImageIntoView(avatar, ScreenUtils.dpToPx(70.0F), ScreenUtils.dpToPx(70.0F), mAvatar);
            }
        }
    }

    /**
     * Levels 0 to 5 each get their own background; any other value, above 5 or below 0, falls
     * through to the level 5 background.
     */
    public static int getLevelBg() {
        switch (UserSession.getInstance().getUserDetail().getmLevel()) {
            case 0:
                return R.drawable.maka_level0_bg;
            case 1:
                return R.drawable.maka_level1_bg;
            case 2:
                return R.drawable.maka_level2_bg;
            case 3:
                return R.drawable.maka_level3_bg;
            case 4:
                return R.drawable.maka_level4_bg;
            case 5:
                return R.drawable.maka_level5_bg;
        }
        return R.drawable.maka_level5_bg;
    }

    public static int getLevelName() {
        int level = UserSession.getInstance().getUserDetail().getmLevel();
        // Clamps only from above: a level of 9 gives index 5, the last name.
        if (level >= levels.length) {
            level = levels.length - 1;
        }
        return levels[level];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                // 分享
                ShareView.Share shareInfo = new ShareView.Share();
                // The share data is rebuilt on every tap; only the dialog object is reused.
                shareInfo.image = BitmapFactory.decodeResource(getResources(), R.drawable.maka_icon_1);
                shareInfo.title = SHARE_TITLE;
                shareInfo.content = SHARE_CONTENT;
                shareInfo.url = MAKA_DOWNLOAD;
                shareInfo.qrCodeUrl = "native";

                if (mSharePop == null) {
                    mSharePop = new ShareDialog(getActivity(),false);
                }
                mSharePop.setShareData(shareInfo);
                // The dialog is shown with the parent view of the detail row as its anchor.
                mSharePop.show((View)mToDetail.getParent());
                break;
            case R.id.account_security:
                SettingAccountSecurityActivity.open(getActivity());
                break;
            case R.id.setting_notice:
                SettingNoticeActivity.open(getActivity());
                break;
            case R.id.feedback:
                SettingFeedbackActivity.open(getActivity());
                break;
            case R.id.about:
                SettingAboutActivity.open(getActivity());
                break;
            case R.id.cooperation:
                WebViewActivity.open(getActivity(), MAKA_COOPERATION, getString(R.string.maka_business_cooperation));
                break;
            case R.id.delete_cache:
                // On success, a one-button dialog shows the clear-cache tip with the callback's
                // string appended; on failure, a toast is shown instead.
                NetworkPhotoTask.clearCache(new NetworkPhotoTask.ClearCallback() {
                    @Override
                    public void clearSuccess(String s) {
                        mClearCacheDialog = new RemindDialog(getActivity(), new String[] {getString(R.string.maka_ok)}, "", getString(R.string.clear_cache_tip) + s, new RemindDialog.OnRemindItemClickListener() {
                            @Override
                            public void onRemindItemClick(int dialogId, int position) {
                                mClearCacheDialog.dismiss();
                            }
                        });
                        mClearCacheDialog.show();
                    }

                    @Override
                    public void clearError() {
                        ToastUtil.showToast(R.string.maka_clear_error);
                    }
                });
                break;
            case R.id.to_detail:
                // Checked again here, even though setViewData hides this row for logged-out users.
                if (UserSession.isLoggedIn()) {
                    SettingDetailActivity.open(getActivity());
                }
                break;
            case R.id.history_bill:
                HistoryListActivity.open(getActivity());
                break;
            case R.id.setting:
                SettingAllActivity.open(getActivity());
                break;
            case R.id.service:
                if (mServiceView == null) {
                    mServiceView = new ServiceView(mContext);
                }
                mServiceView.show();
                break;
            case R.id.maka_notice:
                NotifyActivity.open(getActivity());
                // Records the tap both through the host's click statistics and through
                // DailyClickStats before updating the notice state.
                mContext.addUmengClickStatistics("Profile_Notify_ClickKey");
                new DailyClickStats().recordClick("Mine_Notice_User_ClickKey", mContext);
                // Only a HomeActivity host whose fragment at index 1 is a HomeMyCenterFragment
                // gets moveTime called on that fragment.
                if (getActivity() instanceof HomeActivity){
                    HomeActivity activity = (HomeActivity) getActivity();
                    if (activity.mFragments[1] instanceof HomeMyCenterFragment){
                        ((HomeMyCenterFragment)activity.mFragments[1]).moveTime();
                    }
                }
                // The red dot is hidden here; setNoticeRed(1) can show it again.
                mViewNoticeRedDot.setVisibility(View.GONE);
                break;
            case R.id.setting_avatar:
                LoginActivity.open(getActivity(), 0);
                break;
            case R.id.score:
                mContext.addUmengClickStatistics("ScoreTypeMAKA_ClickKey");
                KeyboardUtil.rateApp(getActivity());
                break;
            // newer_guide opens the same SDK feedback screen as the feedback row.
            case R.id.newer_guide:
                SettingFeedbackActivity.open(getActivity());
                break;
            case R.id.template_designer:
                WebViewActivity.open(getActivity(), MAKA_DESIGNER, getString(R.string.maka_template_designer_recruit));
                break;
            case R.id.remainder:
                RechargeActivity.open(getActivity(), StoreSectionType.APP_MAKA);
                break;
        }
    }


    /**
     * Draws a badge bitmap: a rounded rectangle of 120 by 40 dp filled with the level colour, with
     * the level name drawn in white at its centre.
     */
    public static Drawable getLevelDrawable() {
        int currentLevel = UserSession.getInstance().getUserDetail().getmLevel();
        if (currentLevel >= levelColor.length) {
            currentLevel = levelColor.length - 1;
        }
        // For example, at 2 pixels per dp the bitmap is 240 by 80 pixels.
        int width = ScreenUtils.dpToPx(120.0F);
        int height = ScreenUtils.dpToPx(40.0F);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // levelColor is indexed with the level clamped to the last index, as in getLevelName.
        paint.setColor(AppContext.getContext().getResources().getColor(levelColor[currentLevel]));
        RectF rectF = new RectF(0f, 0f, width, height);
        canvas.drawRoundRect(rectF, ScreenUtils.dpToPx(3.0F), ScreenUtils.dpToPx(3.0F), paint);
        float textSize = ScreenUtils.dpToPx(30.0F);
        paint.setColor(AppContext.getContext().getResources().getColor(R.color.maka_bg_color_white));
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // x is the horizontal middle because the paint is centre-aligned. The baseline height/2 +
        // textSize/3 drops the text so its body sits near the middle: at 2 px per dp, 40 + 60/3 =
        // 60 px.
        canvas.drawText(AppContext.getContext().getString(levels[currentLevel]), width / 2, height / 2 + textSize / 3, paint);
        return new BitmapDrawable(bitmap);
    }



    public NetworkImageLoader getmImageLoader() {
        return mImageLoader;
    }

    public void setmImageLoader(NetworkImageLoader mImageLoader) {
        this.mImageLoader = mImageLoader;
    }

    /**
     * Presets the image loader, so onResume keeps it instead of taking one from the host.
     */
    public static SettingFragment newInstance(NetworkImageLoader mImageLoader) {
        SettingFragment settingFragment = new SettingFragment();
        settingFragment.setmImageLoader(mImageLoader);
        return settingFragment;
    }

    /**
     * 0 hides the red dot and 1 shows it; other values, and calls made before initView has found
     * the dot, change nothing.
     */
    public void setNoticeRed(int visibility) {
        if (mViewNoticeRedDot != null) {
            if (visibility == 0) {
                mViewNoticeRedDot.setVisibility(View.GONE);
            } else if (visibility == 1) {
                mViewNoticeRedDot.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setUserInfo(UserDetailModel userDetailModel) {
        // Only the balance text is refreshed from the given model.
        mAcountBalan.setText(userDetailModel.getmAcountBalance());
    }

    @Override
    public void showDialog(DialogInterface.OnCancelListener cancel) {

    }

    @Override
    public void hideDialog() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the share dialog only while it exists and is
        // showing.
        if (mSharePop != null && mSharePop.isShowing()){
            mSharePop.onRequestPermissionResult(permissions,grantResults);
        }
    }
}
