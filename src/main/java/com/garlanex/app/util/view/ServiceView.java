/*
 * Floating panel for switching which server the app talks to: a test button, a production button,
 * or a typed address. Each path ends in setIp. setIp stores the address through ApiUrls, logs the
 * user out if a session exists, and reopens HomeActivity. An optional listener is told before
 * anything changes.
 */
package com.garlanex.app.util.view;

import android.view.View;
import android.widget.EditText;

import com.garlanex.app.R;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.toast.FloatingPanel;
import com.garlanex.app.util.toast.ToastUtil;

public class ServiceView implements View.OnClickListener{
    private FloatingPanel mFloatWindow = null;
    private MakaCommonActivity mActivity = null;
    private EditText mEditText = null;
    private OnChangeServiceListener mOnChangeServiceListener;

    public ServiceView(MakaCommonActivity activity){
        this.mActivity = activity;
    }
    /**
     * The panel and its click wiring are created only on the first call. Later calls just show the
     * same panel again, so text typed earlier stays in mEditText.
     */
    public void show(){
        if (mFloatWindow == null){
            mFloatWindow = new FloatingPanel(R.layout.view_change_server, mActivity);
            mFloatWindow.show();
            View contentView = mFloatWindow.getContentView();
            contentView.findViewById(R.id.textId).setOnClickListener(this);
            contentView.findViewById(R.id.formalId).setOnClickListener(this);
            contentView.findViewById(R.id.ok).setOnClickListener(this);
            mEditText = (EditText) contentView.findViewById(R.id.inputId);
        }
        mFloatWindow.show();
    }
    public void setOnChangeServiceListener(OnChangeServiceListener listener){
        this.mOnChangeServiceListener = listener;
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.textId){
            // When this check on ApiUrls.baseUrl matches, only a toast is shown and setIp is not
            // reached.
            if (ApiUrls.baseUrl.equals("")){
                ToastUtil.showToastOnMainThread("当前是测试环境！");
                return;
            }
            setIp("1","切换测试服务器成功");
        }else if (view.getId() == R.id.formalId){
            // Switching to production is refused the same way when ApiUrls.isDefaultServer()
            // already reports the default server.
            if (ApiUrls.isDefaultServer()){
                ToastUtil.showToastOnMainThread("当前是正式环境！");
                return;
            }
            setIp("0","切换正式服务器成功");
        }else if (view.getId() == R.id.ok){
            String content = mEditText.getText().toString();
            // An empty field only raises a toast. Any other text, even one with spaces, is passed
            // on as the address.
            if (content.length() == 0){
                ToastUtil.makeToast("请输入服务器的IP地址");
            }else {
                setIp(content,"切换服务器成功");
            }
        }
    }
    private void setIp(String ip,String title){
        // The listener runs before the address is saved, so it still sees the old server.
        if (mOnChangeServiceListener != null)
            mOnChangeServiceListener.onChangeService();
        switch (ip){
            case "0":
                ApiUrls.saveServerAddress(mActivity, ip);
                break;
            case "1":
                ApiUrls.saveServerAddress(mActivity, ip);
                break;
            default:
                ApiUrls.saveServerAddress(mActivity, "http://" + ip + "/");
                break;
        }
        mFloatWindow.dismiss();
        ToastUtil.showToast(title);
        // 切换服务器登出
        if(UserSession.isLoggedIn()) {
            // The push id is removed using the uid before logout(), because logging out ends the
            // session that getInstance() reads.
            mActivity.removePushId(UserSession.getInstance().getUid());
            UserSession.logout();
        }
        HomeActivity.open(mActivity, true);
    }
    /**
     * Implemented by hosts that must react before the server switches.
     */
    public interface OnChangeServiceListener{
        void onChangeService();
    }
}
