/*
 * Queries the messages endpoint whose URL comes from formatWithUid, in two modes. loadList
 * requests one page of center messages and passes the response to the callback from
 * createRequestCallback. checkStatus asks only for a status flag and reports that boolean to a
 * NotifyCallback. The presenter constructor leaves the NotifyCallback null, so in that form
 * checkStatus reports nothing.
 */
package com.garlanex.app.homepage;

import android.text.TextUtils;

import com.garlanex.app.util.loader.DataLoader;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.StringCallback;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyStatusLoader extends DataLoader {
    public interface NotifyCallback{
        public void onNotify(boolean hasTips);
    }

    private String url;
    private NotifyCallback callback;

    public NotifyStatusLoader(BaseListPresenter uiView, DataTask task) {
        super(uiView, task);
        initUrl();
    }

    private void initUrl(){
        // Computed once per instance, so both request modes use the same base URL.
        this.url = ApiUrls.formatWithUid(ApiUrls.userMessagesUrl);
    }

    public NotifyStatusLoader(NotifyCallback callback) {
        this.callback = callback;
        initUrl();
    }

    public void loadList(int page){
        // Keys and values line up by index, e.g. page 2 gives action=list, type=center,
        // page_number=2.
        String[] firstPart = {"action", "type", "page_number"};
        String[] secondPart = {"list", "center", page + ""};
        Map<String, String> params = buildParams(firstPart, secondPart);
        String url = OkHttpUtil.buildTimestampedUrl(this.url, params);
        OkHttpUtil.getInstance().getString(url, createRequestCallback());
    }

    public void checkStatus(){
        String[] firstPart = {"action", "type"};
        String[] secondPart = {"check", "center"};
        Map<String, String> params = buildParams(firstPart, secondPart);
        String url = OkHttpUtil.buildTimestampedUrl(this.url, params);

        OkHttpUtil.getInstance().getString(url, new StringCallback() {
            @Override
            public void onLoadSuccess(String data) {
                // Expects a body like {"data":{"status":true}}. An empty body is ignored, and a
                // missing field throws JSONException, which is logged with no report.
                if(!TextUtils.isEmpty(data)){
                    try {
                        JSONObject work = new JSONObject(data);
                        boolean status = work.getJSONObject("data").getBoolean("status");
                        // Null when the loader was built with the presenter constructor.
                        if(callback != null){
                            callback.onNotify(status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
