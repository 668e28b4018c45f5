/*
 * Fetches the search key with a GET request and reads it from the data.key field of the JSON
 * reply. On success it hands an encoded "key:key" string to a BingKeyCallback; otherwise it
 * reports failure.
 */
package com.garlanex.app.bing;

import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.StringCallback;
import com.garlanex.app.util.text.StringUtil;
import com.umeng.socialize.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取Bing Search Key
 */
public class BingKeyFetcher {
    private static final String LOG_TAG = "ABingKey";

    private BingKeyCallback callback;

    public BingKeyFetcher(BingKeyCallback callback) {
        this.callback = callback;
    }

    // 获取key的HTTP请求
    public void fetchKey() {
        OkHttpUtil.getInstance().getString(ApiUrls.bingSearchKeyUrl, new StringCallback() {
            @Override
            public void onLoadSuccess(String result) {
                if (result == null) {
                    callback.onKeyFailed();
                    return;
                }
                String key = parseKey(result);
                // optString yields "" when the field is absent, so this check catches a missing
                // key as well as an empty one.
                if (key == null || key.isEmpty()) {
                    callback.onKeyFailed();
                } else {
                    Log.i(LOG_TAG, "key loaded");
                    // The key is paired with itself around a colon before encoding, which is the
                    // user:password shape of a Basic Authorization credential. BingImageSearcher
                    // adds the "Basic " prefix.
                    callback.onKeyLoaded(StringUtil.encode(key + ":" + key));
                }
            }
        });
    }

    private String parseKey(String responseBody) {
        try {
            JSONObject data = new JSONObject(responseBody);
            JSONObject keyData = data.optJSONObject("data");
            return keyData == null ? null : keyData.optString("key");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
