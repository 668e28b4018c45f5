/*
 * Loads banner and icon entries for one group from the same store endpoint, told apart by the
 * style parameter. Banners can first be served from a per-group SharedPreferences cache before the
 * network reply comes. The raw reply is cached only when it parses to at least one entry, so a bad
 * reply never replaces a good cache. Icons are parsed into BannerModel objects and are not cached.
 */
package com.garlanex.app.store.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.store.model.BannerModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.StringCallback;
import com.garlanex.app.util.system.AppContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerMission {

    private static final String CACHE_NAME = "cache_banner";
    private static final String CACHE_KEY = "key_banner";

    private String url = ApiUrls.storeBannersUrl;
    /**
     * Sent as group_id and appended to the cache key, so each group keeps its own cached banners;
     * e.g. group "7" uses the key "key_banner7".
     */
    private String groupId;

    public BannerMission(String groupId) {
        this.groupId = groupId;
    }

    public void loadBanners(boolean useCache, final BannerCallback callback) {
        // With a usable cache the callback can fire twice: first with the cached entries, then
        // again with the network result.
        if (useCache) {
            List<String> list = getCachedBanners();
            if (list != null && list.size() > 0) {
                callback.onBannersLoaded(list);
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("group_id", groupId);
        params.put("style", "banner");
        String u = OkHttpUtil.buildUrl(url, params);
        OkHttpUtil.getInstance().getString(u, new StringCallback() {
            @Override
            public void onLoadSuccess(String content) {
                List<String> urls = parseBanners(content);
                // An empty or unparseable reply reports failure and leaves the existing cache as
                // it was.
                if (urls != null && urls.size() > 0) {
                    cacheBanners(content);
                    callback.onBannersLoaded(urls);
                } else {
                    callback.onBannersFailed("轮播图数据出错");
                }
            }
        });
    }

    public void loadIcons(final IconCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("group_id", groupId);
        params.put("style", "icon");
        String u = OkHttpUtil.buildUrl(url, params);

        Type type = new TypeToken<BaseDataModel<List<BannerModel>>>() {
        }.getType();
        OkHttpUtil.getInstance().getJson(type, u, new DataCallback<List<BannerModel>>() {
            @Override
            public void onLoadSuccess(BaseDataModel<List<BannerModel>> model) {
                // A null model, null data or an empty list each report failure with an empty
                // message.
                if (model != null) {
                    List<BannerModel> data = model.getData();
                    if (data != null && data.size() > 0) {
                        callback.onIconsLoaded(data);
                    } else {
                        callback.onIconsFailed("");
                    }
                } else {
                    callback.onIconsFailed("");
                }
            }
        });
    }

    /**
     * Returns each object of the top-level "data" array written back out as a JSON string, not a
     * plain URL; e.g. {"data":[{"id":1},{"id":2}]} gives two strings. Null content, invalid JSON,
     * a missing "data" array or a non-object element gives null, while an empty array gives an
     * empty list.
     */
    private List<String> parseBanners(String content) {
        if (content != null) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                JSONArray contentArray = jsonObject.getJSONArray("data");

                List<String> list = new ArrayList<>();
                for (int i = 0; i < contentArray.length(); i++) {
                    JSONObject object = contentArray.getJSONObject(i);
                    list.add(object.toString());
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    private List<String> getCachedBanners() {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        String content = preferences.getString(CACHE_KEY + groupId, null);
        // An absent or empty cached string returns null without parsing.
        return !TextUtils.isEmpty(content) ? parseBanners(content) : null;
    }

    private void cacheBanners(String content) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CACHE_KEY + groupId, content);
        // apply() writes to disk in the background, but later reads in the same process see the
        // new value at once.
        editor.apply();
    }


    public interface BannerCallback {
        void onBannersLoaded(List<String> urls);

        void onBannersFailed(String msg);

    }

    public interface IconCallback {
        void onIconsLoaded(List<BannerModel> list);

        void onIconsFailed(String msg);
    }
}
