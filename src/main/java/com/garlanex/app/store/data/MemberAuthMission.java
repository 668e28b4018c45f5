/*
 * Fetches the current user's auth data on each loadAuth call and reports either the AuthModel or a
 * failure to the AuthCallback. The Call of the latest request is kept so that cancel can stop it.
 */
package com.garlanex.app.store.data;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.store.model.AuthModel;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import okhttp3.Call;

import java.lang.reflect.Type;

/**
 * 获取用户auth
 */
public class MemberAuthMission {

    private static final String TAG = "MemberAuthMission";
    /**
     * Formatted with the user id once, in the constructor.
     */
    private String url;
    private Type type;

    private AuthCallback callback;
    /**
     * Holds only the latest request; calling loadAuth again replaces it, so cancel stops only the
     * newest call.
     */
    private Call request;

    public MemberAuthMission(AuthCallback callback) {
        url = ApiUrls.formatWithUid(ApiUrls.leaseAuthUrl);
        type = new TypeToken<BaseDataModel<AuthModel>>() {
        }.getType();
        this.callback = callback;
    }

    public void loadAuth() {
        request = OkHttpUtil.getInstance().getJson(type, url, new DataCallback<AuthModel>() {
            @Override
            public void onLoadSuccess(BaseDataModel<AuthModel> model) {
                // A null model and a model without data both count as failure.
                if (model != null) {
                    AuthModel data = model.getData();
                    if (data != null) {
                        Logger.info(TAG, "load auth success");
                        callback.loadAuthSuccess(data);
                    } else {
                        Logger.info(TAG, "load auth failed");
                        callback.loadAuthFailed();
                    }
                } else {
                    Logger.info(TAG, "load auth failed");
                    callback.loadAuthFailed();
                }
            }
        });
    }

    public void cancel() {
        // Does nothing before loadAuth has run or once the call is already cancelled.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
    }


    public interface AuthCallback {
        void loadAuthSuccess(AuthModel model);

        void loadAuthFailed();
    }
}
