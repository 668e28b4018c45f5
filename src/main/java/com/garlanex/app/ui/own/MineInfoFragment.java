/*
 * Shows the signed-in user's profile summary (name, level, account label, balance, avatar) and
 * routes taps on its rows to other screens. Views are inflated in onCreateView, then looked up and
 * wired in onActivityCreated. The display is refilled in each onResume from UserSession, so edits
 * made on other screens appear when the user returns. A UserDetailPresenter created in onResume
 * gets this fragment as its SettingView, and setUserInfo updates only the balance text.
 */
package com.garlanex.app.ui.own;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.presenter2.SettingView;
import com.garlanex.app.presenter2.UserDetailPresenter;
import com.garlanex.app.model.login.UserDetailModel;
import com.garlanex.app.store.pay.StoreSectionType;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.io.DailyClickStats;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.toast.RemindDialog;
import com.garlanex.app.util.view.ServiceView;

/**
 * The host activity must be a MakaCommonActivity, because onAttach casts it without a check.
 */
public class MineInfoFragment extends BaseFragment implements View.OnClickListener, SettingView {

    private static final String TAG = "SettingFragment";
    private ImageView mAvatar;  // 头像
    private TextView mName;   // 用户名
    private TextView mLevel;  // 用户等级
    private TextView mEmail;  // 邮箱
    private RelativeLayout mToDetail;  // 个人信息
    private RelativeLayout mFeedback;  // 反馈
    private RelativeLayout mService;  // 联系客服
    private RelativeLayout mHistoryBill;  //  历史收益（账单）
    private RelativeLayout mSetting;  // 通用设置
    private MakaCommonActivity mContext;

    private TextView mUpgrade;
    private RemindDialog mUpgradeDialog;
    private TextView mMineBalance;
    private RelativeLayout mUserLevel;
    private RelativeLayout mUserBalance;
    private TextView mRecharge;
    private UserDetailPresenter mUserSettingPresenter;
    /**
     * Set by newInstance, or taken from the host activity in onResume when still null.
     */
    private NetworkImageLoader mImageLoader;
    private ServiceView mServiceView;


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
        // Inflates with no parent, so the layout is not attached here, and the root returned
        // becomes getView() for initView.
        return View.inflate(getActivity(), R.layout.fragment_mine_info, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before setViewData, because setViewData calls methods on the fields
        // that initView assigns.
        initView();
        setViewData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (MakaCommonActivity) activity;
    }

    private void initView() {
        mName = (TextView) getView().findViewById(R.id.name);
        mEmail = (TextView) getView().findViewById(R.id.email);
        mAvatar = (ImageView) getView().findViewById(R.id.avatar);
        mLevel = (TextView) getView().findViewById(R.id.level);
        mMineBalance = (TextView) getView().findViewById(R.id.mine_balance);
        mToDetail = (RelativeLayout) getView().findViewById(R.id.to_detail);
        mFeedback = (RelativeLayout) getView().findViewById(R.id.feedback);
        mService = (RelativeLayout) getView().findViewById(R.id.service);
        mUserLevel = (RelativeLayout) getView().findViewById(R.id.user_level);
        mUserBalance = (RelativeLayout) getView().findViewById(R.id.user_balance);
        mHistoryBill = (RelativeLayout) getView().findViewById(R.id.history_bill);
        mSetting = (RelativeLayout) getView().findViewById(R.id.setting);


    }

    private void setViewData() {
        mToDetail.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mService.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mHistoryBill.setOnClickListener(this);
        mUserBalance.setOnClickListener(this);
        mUserLevel.setOnClickListener(this);

        //服务的入口取消，但是其他流程还在。

        mService.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.isLoggedIn()) {
            // A new presenter is built on every resume while logged in, replacing the one from any
            // earlier resume, so the data is reloaded each time the fragment comes back.
            mUserSettingPresenter = new UserDetailPresenter((MakaCommonActivity) getActivity(), this);
            mUserSettingPresenter.onLoading();
        }

        // A loader passed to newInstance takes priority, and the host's loader is used only as a
        // fallback. If the host is neither HomeActivity nor SettingActivity, the field stays null.
        if (mImageLoader == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof HomeActivity) {
                HomeActivity activity1 = (HomeActivity) activity;
                mImageLoader = activity1.getmImageLoader();
            } else if (activity instanceof SettingActivity) {
                SettingActivity activity1 = (SettingActivity) activity;
                mImageLoader = activity1.getmImageLoader();
            }
        }

        if (UserSession.isLoggedIn()) {
            // A null or empty nickname shows a prompt string instead of a blank name.
            if (UserSession.getInstance().getUserDetail().getNickname() == null || "".equals(UserSession.getInstance().getUserDetail().getNickname())) {
                mName.setText(R.string.maka_setting_nickName_tips);
            } else {
                mName.setText(UserSession.getInstance().getUserDetail().getNickname());
            }
            mLevel.setBackgroundResource(SettingFragment.getLevelBg());
            mLevel.setText(SettingFragment.getLevelName());

            boolean isLoadTypeTwo = new AppStateManager(mContext).isLoadTypeTwo();
            String email = "";

            // Picks the account label. When getmCheckTel() is 0, the label is a fixed prefix plus
            // the uid if isLoadTypeTwo is true or the platform is 1, and the stored email
            // otherwise. When getmCheckTel() is not 0, the label is a masked mobile number.
            if (UserSession.getInstance().getUserDetail().getmCheckTel() == 0) {
                if (isLoadTypeTwo) {
                    email = "MAKA_" + UserSession.getInstance().getUid();
                } else {
                    if (UserSession.getInstance().getUserDetail().getmPlatform() == 1) {
                        email = "MAKA_" + UserSession.getInstance().getUid();
                    } else {
                        email = UserSession.getInstance().getUserDetail().getmEmail();
                    }
                }

            } else {
                String mobile = UserSession.getInstance().getUserDetail().getMobile();
                // Keeps the first three and the last characters from index 7 and hides indexes 3
                // to 6, so "12345678901" becomes "123****8901". A number of seven characters or
                // fewer leaves the label empty.
                if (mobile.length() > 7) {
                    email = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
                }
            }

            mEmail.setText(email);
            mMineBalance.setText(UserSession.getInstance().getUserDetail().getmAcountBalance());

            String avatar = UserSession.getInstance().getUserDetail().getmAvatar();
            // A null or blank avatar skips loading, so the view keeps whatever image it already
            // holds.
            if (avatar != null && avatar.trim().length() != 0) {
                String url = avatar;
                // A relative path is prefixed with a host chosen by the server setting and turned
                // into a thumbnail URL. A full URL is used as is.
                if (!StringUtil.isUrl(url)) {
                    if (ApiUrls.isDefaultServer()){
                        url = OkHttpUtil.buildThumbnailUrl(ApiUrls.imageHost + url, ScreenUtils.dpToPx(70.0F), ScreenUtils.dpToPx(70.0F));
                    }else {
                        url = OkHttpUtil.buildThumbnailUrl(ApiUrls.imageHostPath + url, ScreenUtils.dpToPx(70.0F), ScreenUtils.dpToPx(70.0F));
                    }
                }
                // The same 70dp size in pixels is used for the thumbnail request and the target
                // size.
                mImageLoader.loadImageIntoView(url, ScreenUtils.dpToPx(70.0F), ScreenUtils.dpToPx(70.0F), mAvatar);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_detail://用户资料
                if (UserSession.isLoggedIn()) {
                    SettingDetailActivity.open(getActivity());
                }
                // The click is recorded even when the user is not logged in and no screen opens.
                StatUtil.recordClick("Profile_Info_ClickKey");
                break;
            case R.id.feedback://意见反馈
                SettingFeedbackActivity.open(getActivity());
                StatUtil.recordClick("Profile_feedback_ClickKey");
                break;
            case R.id.user_level://升级
                MakaCommonActivity activitys = (MakaCommonActivity) getActivity();
                if (activitys != null) {
                    activitys.addUmengClickStatistics("Profile_Update_ClickKey");
                    new DailyClickStats().recordClick("Profile_Update_User_ClickKey", activitys);
                }
                // The dialog is built once and reused on later taps. Its item listener ignores the
                // clicked button.
                if (mUpgradeDialog == null) {
                    mUpgradeDialog = new RemindDialog(getActivity(), new int[]{R.string.maka_i_know}, R.string.maka_toast, R.string.maka_upgrade_tip, new RemindDialog.OnRemindItemClickListener() {
                        @Override
                        public void onRemindItemClick(int position, int index) {
                        }
                    });
                }
                mUpgradeDialog.show();

                break;
            case R.id.setting:
                SettingAllActivity.open(getActivity());
                StatUtil.recordClick("Profile_Setting_ClickKey");
                break;
            case R.id.user_balance:
                RechargeActivity.open(getActivity(), StoreSectionType.APP_MAKA);
                StatUtil.recordClick("Profile_Recharge_ClickKey");
                break;
            case R.id.history_bill:
                HistoryListActivity.open(getActivity());
                StatUtil.recordClick("Profile_Bill_ClickKey");
                break;
            case R.id.service:
                if (mServiceView == null) {
                    mServiceView = new ServiceView(mContext);
                }
                mServiceView.show();
                break;
            case R.id.setting_notice:
                SettingNoticeActivity.open(getActivity());
                break;

        }
    }

    /**
     * The SettingView loading callbacks are empty, so this fragment shows no progress indicator
     * while the presenter loads.
     */
    @Override
    public void showDialog(DialogInterface.OnCancelListener listener) {

    }

    @Override
    public void hideDialog() {

    }

    public NetworkImageLoader getmImageLoader() {
        return mImageLoader;
    }

    public void setmImageLoader(NetworkImageLoader mImageLoader) {
        this.mImageLoader = mImageLoader;
    }

    /**
     * Use this instead of the constructor to supply an image loader before onResume runs.
     */
    public static MineInfoFragment newInstance(NetworkImageLoader imageLoader) {
        MineInfoFragment fragment = new MineInfoFragment();
        fragment.setmImageLoader(imageLoader);
        return fragment;
    }

    /**
     * Only the balance is refreshed from the model. The other fields keep the values set from
     * UserSession in onResume.
     */
    @Override
    public void setUserInfo(UserDetailModel model) {
        mMineBalance.setText(model.getmAcountBalance());
    }
}
