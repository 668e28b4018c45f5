/*
 * Shows a full-screen floating panel that asks the user to verify the current user's safe mobile
 * number. The bind button shows a progress view and asks VerifyCodeSender to send a code to that
 * number. The class receives its result as VerifyListener. On success it closes the panel and
 * opens one of two phone-binding activities, chosen by AppStateManager. On error it hides the
 * progress view and leaves the panel open.
 */
package com.garlanex.app.util.view;

import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.account.VerifyCodeSender;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.login.EmailBindPhoneActivity;
import com.garlanex.app.ui.login.ThirdBindPhoneActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.toast.FloatingPanel;
import com.garlanex.app.util.system.ScreenUtils;

public class VerifySafeMobileDialog implements View.OnClickListener, VerifyCodeSender.VerifyListener {
    private View mProgress;
    private MakaCommonActivity mContext;
    private String mFrom;
    private VerifyCodeSender mAVerifyCode;
    private FloatingPanel mFloatWindow;

    public VerifySafeMobileDialog(MakaCommonActivity activity, String from) {
        this.mFrom = from;
        this.mContext = activity;
        mAVerifyCode = new VerifyCodeSender(this);
        // Sized to the full screen width and to the screen height minus the status bar.
        mFloatWindow = new FloatingPanel(R.layout.view_verify_layout, activity, ScreenUtils.getScreenWidth(),ScreenUtils.getScreenHeight()- ScreenUtils.getStatusBarHeight(activity.getResources()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
                mFloatWindow.dismiss();
                break;
            case R.id.bind_phone:
                // mProgress is set in show() when the click listeners are attached, so it is
                // non-null by the time a click arrives.
                mProgress.setVisibility(View.VISIBLE);
                mAVerifyCode.sendVerifyCode(mContext, UserSession.getInstance().getUserDetail().getmSafeMobile());
                break;
        }
    }

    public void show() {
        mFloatWindow.show();

        // Looks up the views and wires the listeners only on the first show; later calls reuse
        // them.
        if(mProgress==null){
            mProgress = mFloatWindow.getContentView().findViewById(R.id.bind_progress);
            mFloatWindow.getContentView().findViewById(R.id.bind_phone).setOnClickListener(this);
            mFloatWindow.getContentView().findViewById(R.id.close).setOnClickListener(this);
        }

    }

    @Override
    public void onVerifySuccess(String verify_code) {
        mContext.closeProgressDialog();
        mFloatWindow.dismiss();

        // The chosen activity receives the same safe mobile number and the caller's origin tag.
        if(new AppStateManager(mContext).isLoadTypeTwo())
            ThirdBindPhoneActivity.open(mContext, UserSession.getInstance().getUserDetail().getmSafeMobile(), mFrom);
        else
            EmailBindPhoneActivity.open(mContext, UserSession.getInstance().getUserDetail().getmSafeMobile(), mFrom);
    }

    @Override
    public void onVerifyError() {
        mContext.closeProgressDialog();
        // The panel stays open, so the user can press bind again.
        mProgress.setVisibility(View.GONE);
    }

}
