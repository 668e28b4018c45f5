/*
 * Settings hub screen that routes taps to the account, notice, feedback, about, sharing, rating,
 * cache-clearing and logout actions, and shows the account balance when a user is logged in.
 * setViewData shows the cached balance from UserSession, then asks FontPurchasePresenter for fresh
 * user info; the answer comes back through showUserModel or loadUserModelFailed, and both close
 * the loading dialog. All loading states share one LoadingDialog through showDialog and
 * hideDialog. mPause, kept by onPause and onResume, decides whether the cache-cleared result
 * dialog appears. The recharge subscription is opened in setViewData and released in onDestroy.
 */
package com.garlanex.app.ui.own;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.common.dialog.LoadingDialog;
import com.garlanex.app.model.login.UserModel;
import com.garlanex.app.store.holder.VisibleHolder;
import com.garlanex.app.store.presenter.FontPurchasePresenter;
import com.garlanex.app.store.model.AuthModel;
import com.garlanex.app.store.pay.StoreSectionType;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.myproject.NetworkPhotoTask;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.rx.SubscriptionUtil;
import com.garlanex.app.util.toast.RemindDialog;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.view.ShareDialog;
import com.garlanex.app.util.view.ShareView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SettingAllActivity extends MakaCommonActivity implements FontPurchasePresenter.PurchaseCallback {
    private LinearLayout loginLayout;
    private TextView loginBtn;
    private TextView mTitle;
    private ShareDialog mSharePop;
    private View mShare;
    /**
     * True from onPause until the next onResume; the clear-cache callback reads it so no result
     * dialog opens while the screen is in the background.
     */
    private boolean mPause;
    private TextView mBalance;
    /**
     * Only created in setViewData when a user is logged in, so it stays null for logged-out visits
     * and the recharge subscriber relies on that null check.
     */
    private FontPurchasePresenter mInfoPresenter;
    private RemindDialog mClearCacheDialog;
    private LoadingDialog mProgressDialog;

    /** 监听充值的消息, 以更新用户余额 */
    private Subscription mRechargeSubscription;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes the layout to the base class's two-argument onCreate instead of calling the
        // one-argument super directly, which is why the lint warning is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_setting_all);
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, SettingAllActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPause = false;
    }
    @Override
    protected void initView() {
        super.initView();
        mTitle = (TextView) findViewById(R.id.tv_setting_title);
        mShare = findViewById(R.id.share);
        loginLayout = (LinearLayout) findViewById(R.id.login_layout);
        loginBtn = (TextView) findViewById(R.id.logout);
    }

    @Override
    protected void setViewData() {
        mTitle.setText(getString(R.string.maka_setting));
        findViewById(R.id.fl_setting_back).setOnClickListener(this);
        findViewById(R.id.user_balance).setOnClickListener(this);
        findViewById(R.id.account_security).setOnClickListener(this);
        findViewById(R.id.setting_notice).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.cooperation).setOnClickListener(this);
        findViewById(R.id.delete_cache).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        mShare.setOnClickListener(this);
        findViewById(R.id.score).setOnClickListener(this);
        findViewById(R.id.template_designer).setOnClickListener(this);

        // Logged out: the account section is hidden, and mBalance and mInfoPresenter stay null for
        // the rest of this screen's life.
        if (!UserSession.isLoggedIn()) {
            loginLayout.setVisibility(View.GONE);

        } else {
            // Cancelling the loading dialog aborts the pending user-info request.
            showDialog(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mInfoPresenter.cancel();
                }
            });
            loginLayout.setVisibility(View.VISIBLE);
            mBalance = (TextView) findViewById(R.id.mine_balance);
            // Shows the balance cached in the session at once; showUserModel replaces it when the
            // fresh value arrives.
            mBalance.setText("¥ " + UserSession.getInstance().getUserDetail().getmAcountBalance());
            loginBtn.setVisibility(View.VISIBLE);

            mInfoPresenter = new FontPurchasePresenter(this, null, this);
            mInfoPresenter.loadUserInfo();
        }
        // Registered in both branches; for a logged-out screen every event just returns early.
        initRechargeSubscription();
    }

    /**
     * Each VisibleHolder event reloads user info on the main thread when the screen was built logged
     * in, so the balance shown reflects
     * a recharge made on another screen.
     */
    private void initRechargeSubscription() {
        mRechargeSubscription = EventBus.getInstance().subscribe(VisibleHolder.class, new Action1<VisibleHolder>() {
            @Override
            public void call(VisibleHolder obj) {
                if (mInfoPresenter == null) {
                    return;
                }

                showDialog(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mInfoPresenter.cancel();
                    }
                });
                mInfoPresenter.loadUserInfo();
            }
        }, AndroidSchedulers.mainThread());
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first, then the switch dispatches on the clicked view's id.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.fl_setting_back:
                finish();
                break;
            case R.id.user_balance:
                RechargeActivity.open(this, StoreSectionType.RECHARGE);
                break;
            case R.id.account_security:
                SettingAccountSecurityActivity.open(this);
                break;
            case R.id.setting_notice:
                SettingNoticeActivity.open(this);
                break;
            case R.id.feedback:
                SettingFeedbackActivity.open(this);
                break;
            case R.id.share:
                ShareView.Share share = new ShareView.Share();
                // The share payload is rebuilt on every tap, while the dialog itself is created
                // once and reused.
                share.image = BitmapFactory.decodeResource(getResources(), R.drawable.maka_icon_1);
                share.title = "那些逆天的营销，原来都是这么玩出来的！";
                share.content = "Vendor，简单、强大的H5创作平台";
                share.url = "http://www.vendor.example/home/download.html";
                share.qrCodeUrl = "native";
                if (null == mSharePop) {
                    mSharePop = new ShareDialog(this, false);
                }
                mSharePop.setShareData(share);
                // The dialog is anchored on the share button's parent view, not on the button.
                mSharePop.show((View) mShare.getParent());
                break;
            case R.id.about:
                SettingAboutActivity.open(this);
                break;
            case R.id.score:
                addUmengClickStatistics("ScoreTypeMAKA_ClickKey");
                KeyboardUtil.openScorePage(this);
                break;
            case R.id.cooperation:
                WebViewActivity.open(this, "http://viewer.vendor.example/k/E8IXNRL0",getString(R.string.maka_business_cooperation));
                break;
            case R.id.template_designer:
                WebViewActivity.open(this, "http://viewer.vendor.example/k/IJTV60AJ",getString(R.string.maka_template_designer_recruit));
                break;
            case R.id.delete_cache:
                // The listener is non-null, so the dialog can be cancelled, but cancelling does
                // not stop the cache clearing.
                showDialog(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });

                NetworkPhotoTask.clearCache(new NetworkPhotoTask.ClearCallback() {
                    @Override
                    public void clearSuccess(String cacheSize) {
                        hideDialog();
                        // The loading dialog is hidden either way; only the result dialog is
                        // skipped when the screen is paused.
                        if (!mPause) {
                            // A single OK button; any item click just dismisses the dialog.
                            mClearCacheDialog = new RemindDialog(SettingAllActivity.this, new String[]{getString(R.string.maka_ok)}, "", getString(R.string.clear_cache_tip) + cacheSize, new RemindDialog.OnRemindItemClickListener() {
                                @Override
                                public void onRemindItemClick(int position, int subItemPosition) {
                                    mClearCacheDialog.dismiss();
                                }
                            });
                            mClearCacheDialog.show();
                        }
                    }

                    @Override
                    public void clearError() {
                        hideDialog();
                        ToastUtil.showToast(R.string.maka_clear_error);
                    }
                });
                break;
            case R.id.logout:
                // Asks for confirmation first; the actual logout happens in
                // onRemindBoxRightButtonClick.
                showRemindBox(new int[]{R.string.maka_no_logout, R.string.maka_logout}, R.string.maka_logout_message, -1);
                break;

        }
    }

    @Override
    public void showUserModel(UserModel model) {
        // Hides the loading dialog even though mBalance may be null, because the recharge
        // subscriber can call showDialog before this callback.
        hideDialog();
        String balance = model.getmAcountBalance();
        if(mBalance != null){
            mBalance.setText("¥ " + balance);
        }
        // Writes the fresh balance back to the session so the next visit starts with the current
        // value.
        UserSession.getInstance().setAccountBalance(balance);
    }

    @Override
    public void loadUserModelFailed(String msg) {
        // Failure still closes the dialog; the message is only logged when present, and the user
        // gets a generic toast either way.
        hideDialog();
        if (msg != null) {
            Logger.log("MakaCommonActivity", msg);
        }
        ToastUtil.makeToast(getString(R.string.text_load_info_error));
    }

    /**
     * Not used by this screen; only the user-info callbacks of the purchase callback matter here.
     */
    @Override
    public void loadOrderIdFailed(String msg) {

    }

    @Override
    public void showAuth(AuthModel model) {

    }

    /**
     * Creates the dialog lazily and then reuses it. It is cancelable only when a listener is
     * given, and each call replaces the listener. For example, a recharge event that arrives
     * during the first load swaps in its own listener but does not call show() a second time.
     */
    private void showDialog(DialogInterface.OnCancelListener cancelListener) {
        if (null == mProgressDialog) {
            mProgressDialog = new LoadingDialog(this);
        }
        mProgressDialog.setCancelable(cancelListener != null);
        mProgressDialog.setOnCancelListener(cancelListener);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is not showing, so failure paths can call it
     * freely.
     */
    private void hideDialog() {
        if (null != mProgressDialog) {
            if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onRemindBoxRightButtonClick(int remindBoxType) {
        // The uid is read before logout, which clears the session, so the push id is removed for
        // the account that is leaving; the home screen then opens with index 0.
        removePushId(UserSession.getInstance().getUid());
        UserSession.logout();
        HomeActivity.open(this, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded only while the share dialog is showing, since it is the
        // part that asks for them here.
        if (mSharePop != null && mSharePop.isShowing()) {
            mSharePop.onRequestPermissionResult(permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes before super.onDestroy so no recharge event can reach the presenter or
        // dialog of a destroyed screen.
        SubscriptionUtil.unsubscribe(mRechargeSubscription);
        super.onDestroy();
    }
}
