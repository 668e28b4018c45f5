/*
 * Loads the store topic list for one group id and keeps only the latest raw response in
 * SharedPreferences. Both the preferences file name and the key are suffixed with the group id, so
 * each group has its own entry. load() can first deliver the cached list and then request fresh
 * data. A non-empty fresh result replaces the cache and is delivered through the same onLoaded().
 */
package com.garlanex.app.store.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garlanex.app.store.model.StoreModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.StringCallback;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.system.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城数据只缓存最新一份,使用 SharedPreferences 保存
 */
public class StoreMission2 {
    private static final String KEY_NAME = "key_store";
    private static final String CACHE_NAME = "cache_store";
    private String url;
    private String groupId;

    private StoreCallback callback;
    private Map<String, String> params;

    public StoreMission2(final String groupId, StoreCallback callback) {
        this.groupId = groupId;
        this.callback = callback;
        this.url = ApiUrls.storeTopicsUrl;

        this.params = new HashMap<>();
    }

    /**
     * Returns null when nothing is cached. Cached text that parses to no stores gives an empty
     * list instead.
     */
    public List<StoreModel> readCache() {
        Context context = AppContext.getContext();
        SharedPreferences preferences = context.getSharedPreferences(CACHE_NAME + groupId, Context.MODE_PRIVATE);
        String cache = preferences.getString(KEY_NAME + groupId, null);
        List<StoreModel> models = null;
        if (!TextUtils.isEmpty(cache)) {
            models = parseStores(cache);
        }
        return models;
    }

    public void load(boolean showCache) {
        if (showCache) {
            List<StoreModel> stores = readCache();
            // Cached stores are delivered through onLoaded(), not onCacheLoaded(). One load(true)
            // can therefore call onLoaded() twice, first with cached data and then with fresh
            // data.
            if (stores != null && stores.size() > 0) {
                callback.onLoaded(stores);
            }
        }

        params.put("group_id", groupId);
        String requestUrl = OkHttpUtil.buildUrl(url, params);
        OkHttpUtil.getInstance().getString(requestUrl, new StringCallback() {
            @Override
            public void onLoadSuccess(String result) {
                // An empty response string produces no callback at all. onError is sent only when
                // non-empty text parses to no stores.
                if (!TextUtils.isEmpty(result)) {
                    List<StoreModel> stores = parseStores(result);
                    if (stores != null && stores.size() > 0) {
                        // The raw response text is stored rather than the parsed list, so
                        // readCache() parses it again on each read.
                        saveCache(result);
                        callback.onLoaded(stores);
                    } else {
                        callback.onError("商城专题数据出错");
                    }
                }
            }
        });

        // onLoadFinished() runs after the request is handed off and after any cached onLoaded()
        // above.
        callback.onLoadFinished();
    }

    private void saveCache(String result) {
        if (!TextUtils.isEmpty(result)) {
            Context context = AppContext.getContext();
            SharedPreferences preferences = context.getSharedPreferences(CACHE_NAME + groupId, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_NAME + groupId, result);
            editor.apply();
        }
    }

    /**
     * Never returns null: a null parse result becomes an empty list, which lets callers test only
     * the size.
     */
    private List<StoreModel> parseStores(String result) {
        List<StoreModel> stores;
        stores = GsonUtils.parseDataList(result, StoreModel[].class);
        if (stores == null) {
            stores = new ArrayList<>();
        }
        return stores;
    }

    public interface StoreCallback {
        void onLoadFinished();

        void onError(String message);

        void onLoaded(List<StoreModel> stores);

        void onCacheLoaded(List<StoreModel> cacheStores);
    }
}
