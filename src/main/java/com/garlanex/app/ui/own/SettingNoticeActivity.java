/*
 * Shows and changes the user's push notification setting: an on/off switch plus a choice between
 * merged and real-time delivery. NoticePresenter loads the stored setting in initData and answers
 * through the show methods, which show or hide the two option rows and set the switch and radio
 * buttons to match. User changes go back through setNotice with an open/close key and a mode key.
 * The presenter can also show a cancelable loading dialog, and it is detached in onDestroy.
 */
package com.garlanex.app.ui.own;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garlanex.app.R;
import com.garlanex.app.presenter2.NoticePresenter;
import com.garlanex.app.common.dialog.LoadingDialog;
import com.garlanex.app.store.view.NoticeView;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;

/**
 * Description 设置推送通知
 */
public class SettingNoticeActivity extends MakaCommonActivity implements NoticeView {

    // 合并推送
    private static final String KEY_MERGE_PUSH = "0";
    // 实时推送
    private static final String KEY_REAL_TIME_PUSH = "1";
    /**
     * Values for the first setNotice argument; the second argument is always one of the two mode
     * keys above.
     */
    private static final String KEY_CLOSE = "close";
    private static final String KEY_OPEN = "open";

    private Switch mOpenNotice;
    private RadioButton mRealtime;
    private RadioButton mMerge;

    /**
     * Built lazily on the first showDialog call and reused for every later call.
     */
    private LoadingDialog mProgressDialog;

    private LinearLayout mRealtimePush;
    private LinearLayout mMergePush;

    private NoticePresenter mNoticePresenter;
    /**
     * When set, the next checked change of the switch is dropped and not sent. The saved state is
     * shown in initData, before the listener is attached, so every change reaches the presenter.
     */
    private boolean mIsFirst = false;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_setting_notice);
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, SettingNoticeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        mOpenNotice = (Switch) findViewById(R.id.open_notice);
        mRealtime = (RadioButton) findViewById(R.id.realtime_rb);
        mMerge = (RadioButton) findViewById(R.id.merge_rb);

        mRealtimePush = (LinearLayout) findViewById(R.id.realtime_push);
        mMergePush = (LinearLayout) findViewById(R.id.merge_push);

        findViewById(R.id.fl_notice_back).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        mNoticePresenter = new NoticePresenter(this, this);
        mNoticePresenter.loadNoticeSetting();
    }

    @Override
    protected void setViewData() {
        //开关切换
        mOpenNotice.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                if (mIsFirst) {
                    mIsFirst = false;
                    return;
                }

                // Turning the switch either way always sends merged mode, so real-time has to be
                // picked again with its radio button. Example: switching off and then on sends
                // (close, "0") followed by (open, "0").
                if (checked) {
                    mNoticePresenter.setNotice(KEY_OPEN, KEY_MERGE_PUSH);
                } else {
                    mNoticePresenter.setNotice(KEY_CLOSE, KEY_MERGE_PUSH);
                }
            }
        });

        mRealtime.setOnClickListener(this);
        mMerge.setOnClickListener(this);
    }

    @Override
    public void showNotifyOpen() {
        // Unlike showMergePush, this leaves the switch as it is while still defaulting the choice
        // to merged.
        mRealtimePush.setVisibility(View.VISIBLE);
        mMergePush.setVisibility(View.VISIBLE);
        mMerge.setChecked(true);
        mRealtime.setChecked(false);
    }

    @Override
    public void showNotifyClose() {
        // Both mode rows are hidden so that only the switch remains while notifications are off.
        mRealtimePush.setVisibility(View.GONE);
        mMergePush.setVisibility(View.GONE);
        mOpenNotice.setChecked(false);
    }

    @Override
    public void showRealTimePush() {
        mRealtimePush.setVisibility(View.VISIBLE);
        mMergePush.setVisibility(View.VISIBLE);
        mOpenNotice.setChecked(true);
        mMerge.setChecked(false);
        mRealtime.setChecked(true);
    }

    @Override
    public void showMergePush() {
        mRealtimePush.setVisibility(View.VISIBLE);
        mMergePush.setVisibility(View.VISIBLE);
        mOpenNotice.setChecked(true);
        mMerge.setChecked(true);
        mRealtime.setChecked(false);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // The back view (registered in initView) and both radio buttons (registered in
        // setViewData) share this handler.
        switch (view.getId()) {
            case R.id.fl_notice_back:
                finish();
                break;
            case R.id.realtime_rb:
                // Every tap sends the request again, even when that radio button is already
                // checked.
                mNoticePresenter.setNotice(KEY_OPEN, KEY_REAL_TIME_PUSH);
                break;

            case R.id.merge_rb:
                mNoticePresenter.setNotice(KEY_OPEN, KEY_MERGE_PUSH);
                break;
        }
    }

    /**
     * 动态加载对话框
     */
    @Override
    public void showDialog(DialogInterface.OnCancelListener onCancelListener) {
        // The cancel listener is attached only when the dialog is first built, so listeners passed
        // on later calls are not applied.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(onCancelListener);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void hideDialog() {
        // Does nothing when no dialog has been built yet or when it is already hidden.
        if (mProgressDialog != null &&
                mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the presenter's use of this activity, which initData passed to it as both its
        // context and its view.
        mNoticePresenter.detach();
    }
}
