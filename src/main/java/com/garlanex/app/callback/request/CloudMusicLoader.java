/*
 * Fetches the music resources listed at the resource URL with the query type=music and reports
 * them through a CloudMusicCallback: onLoading before the request, then onLoaded with the list or
 * onFailed.
 */
package com.garlanex.app.callback.request;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.createproject.CloudMusic;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载用户上传的音乐
 */
public class CloudMusicLoader {

    private final CloudMusicCallback callback;

    public CloudMusicLoader(CloudMusicCallback callback) {
        this.callback = callback;
    }

    public void load() {
        // Runs before the request is sent, so it comes ahead of either result callback.
        callback.onLoading();
        // The anonymous TypeToken subclass keeps the generic argument, so Gson can parse the body
        // as a list model of CloudMusic.
        Type type = new TypeToken<BaseListDataModel<CloudMusic>>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        params.put("type", "music");
        OkHttpUtil.getInstance().getList(type, OkHttpUtil.buildUrl(ApiUrls.resourceUrl, params), new ListCallback<CloudMusic>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<CloudMusic> result) {
                // Only a null result counts as failure; a result whose data is null still goes to
                // onLoaded.
                if (result != null) {
                    callback.onLoaded(result.getData());
                } else {
                    callback.onFailed();
                }
            }
        });
    }
}
