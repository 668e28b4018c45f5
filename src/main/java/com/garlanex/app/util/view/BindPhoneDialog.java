/*
 * Shows a full-screen floating panel where the user types a phone number and asks for a
 * verification code. A tap on the bind button shows an inline progress view and hands the trimmed
 * number to a VerifyCodeSender, which reports back through onVerifySuccess or onVerifyError. Both
 * callbacks close the activity's progress dialog and hide the inline progress view. On success the
 * panel closes and one of two bind-phone screens opens, chosen by the stored app state.
 */
package com.garlanex.app.util.view;

import android.view.View;
import android.widget.EditText;

import com.garlanex.app.R;
import com.garlanex.app.account.VerifyCodeSender;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.ui.login.EmailBindPhoneActivity;
import com.garlanex.app.ui.login.ThirdBindPhoneActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.FloatingPanel;

public class BindPhoneDialog implements View.OnClickListener , VerifyCodeSender.VerifyListener {

    private FloatingPanel mFloatWindow;

    private MakaCommonActivity mContext;

    private EditText mEditText;

    /**
     * Created with this dialog as its listener, so the verification callbacks below come back to
     * this instance.
     */
    private VerifyCodeSender mAVerifyCode = new VerifyCodeSender(this);

    private View mBindProgress;
    public BindPhoneDialog(MakaCommonActivity context){
        this.mContext = context;
        // Panel height is the screen height minus the status bar, so the panel fills the area
        // below it.
        mFloatWindow = new FloatingPanel(R.layout.view_bind_phone_number,context, ScreenUtils.getScreenWidth(),ScreenUtils.getScreenHeight()- ScreenUtils.getStatusBarHeight(context.getResources()));

    }

    public void show(){
        mFloatWindow.show();
        // Views are looked up and click listeners attached only on the first show; later shows
        // reuse them.
        if(mEditText == null){
            mEditText = (EditText) mFloatWindow.getContentView().findViewById(R.id.phone);

            mFloatWindow.getContentView().findViewById(R.id.close).setOnClickListener(this);
            mFloatWindow.getContentView().findViewById(R.id.bind).setOnClickListener(this);
            mBindProgress = mFloatWindow.getContentView().findViewById(R.id.bind_progress);
        }
    }

    public void dismiss(){
        mFloatWindow.dismiss();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close:
                dismiss();
                break;
            case R.id.bind:
                mBindProgress.setVisibility(View.VISIBLE);
                mAVerifyCode.sendVerifyCode(mContext,mEditText.getText().toString().trim());
                break;
        }
    }

    @Override
    public void onVerifySuccess(String phoneNumber) {
        mContext.closeProgressDialog();
        mBindProgress.setVisibility(View.GONE);
        dismiss();
        AppStateManager manager = new AppStateManager(mContext);
        // The login-type flag from AppStateManager picks the third-party or the email bind screen;
        // both receive the verified number and the "from_home" source tag.
        if(manager.isLoadTypeTwo()){
            ThirdBindPhoneActivity.open(mContext, phoneNumber, "from_home");
        }else{
            EmailBindPhoneActivity.open(mContext, phoneNumber, "from_home");
        }
    }

    @Override
    public void onVerifyError() {
        mContext.closeProgressDialog();
        mBindProgress.setVisibility(View.GONE);
    }
}
