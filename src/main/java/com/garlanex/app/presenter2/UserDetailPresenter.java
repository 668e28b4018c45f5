/*
 * Fetches the signed-in user's details by uid and keeps UserSession up to date. When a SettingView
 * is attached, it shows a dialog, fills in the cached details first, and then shows the fetched
 * ones. A successful fetch stores the model in userDetail and sends a message to the Handler. The
 * Handler saves and reloads the session details and then notifies the listener that onLoadFailed
 * set. onFailed detaches the view so later callbacks skip it.
 */
package com.garlanex.app.presenter2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.login.UserDetailModel;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.toast.ToastUtil;

public class UserDetailPresenter extends BaseListPresenter {

    private Context context;
    private SettingView userView;
    private UserDetailModel userDetail;
    /**
     * Set only by onLoadFailed, so a plain onLoading call notifies no listener.
     */
    private UserDetailListener getUserSuccess;

    public UserDetailPresenter(MakaCommonActivity activity) {
        super(activity);
        this.context = activity;
    }

    public UserDetailPresenter(MakaCommonActivity activity, SettingView userView) {
        super(activity);
        this.context = activity;
        this.userView = userView;
    }

    public interface UserDetailListener {
        public void getUserDetailSuccess();
    }

    public void onLoadFailed(UserDetailListener get) {
        this.getUserSuccess = get;
        onLoading();

    }

    public void onLoading() {
        // The one-argument constructor never sets userView; that instance only loads and saves the
        // details for the listener.
        if (userView != null) {
            userView.showDialog(null);
            // The cached details fill the view before the request returns, so the screen is not
            // blank while it waits.
            UserDetailModel userModel = UserSession.getInstance().getUserDetail();
        	if(userModel != null){
        		userView.setUserInfo(userModel);
        	}
        }
            // The URL is the user endpoint with the uid appended, passed through the timestamping
            // helper.
            String url = OkHttpUtil.buildTimestampedUrl(ApiUrls.userUrl + UserSession.getInstance().getUid(), null);
            java.lang.reflect.Type type = new TypeToken<BaseDataModel<UserDetailModel>>() {
            }.getType();
            OkHttpUtil.getInstance().getJson(type, url, new DataCallback<UserDetailModel>() {
                @Override
                public void onLoadSuccess(BaseDataModel<UserDetailModel> model) {
                    if (model != null) {
                        userDetail = model.getData();
                        if (userView != null) {
                            userView.setUserInfo(userDetail);
                            userView.hideDialog();
                        }
                        // userDetail is shared with the Handler, which reads it after this message
                        // arrives.
                        handler.sendEmptyMessage(0);
                    } else {
                        if (userView != null) {
                            userView.hideDialog();
                        }
                        // A null model hides the dialog and shows a failure toast; the session is
                        // not changed and the listener is not called.
                        ToastUtil.makeToast("获取信息失败");
                    }
                }
            });
    }

    /**
     * Built with no Looper argument, so it binds to the creating thread; saving the session and
     * calling the listener run there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message handler) {
            // Both constructors set context from the activity, so this check only guards against a
            // null activity.
            if (context != null) {
                UserSession.saveUserDetail(userDetail);
                if(UserSession.getInstance() != null){

                    UserSession.getInstance().reloadUserDetail();

                }
                if (getUserSuccess != null)
                    getUserSuccess.getUserDetailSuccess();
            }

        }
    };

    public void onFailed() {
        // Later responses still update the session and listener, but they no longer touch a view.
        userView = null;
    }

}
