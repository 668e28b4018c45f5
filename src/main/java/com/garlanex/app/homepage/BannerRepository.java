/*
 * Fetches home banners as raw JSON and turns each entry of data.dataList into its own JSON string.
 * The last response body that parsed is kept in SharedPreferences. getCachedBanners reads that
 * stored body back through the same parser, so cached and fresh results have the same form.
 * loadBanners reports either the parsed list or an error with an empty message.
 */
package com.garlanex.app.homepage;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.StringCallback;
import com.garlanex.app.util.system.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerRepository {
    private String url;
    private static final String PREFS_NAME = "banner_cache";
    private static final String KEY_BANNER = "banner";

    public interface BannerCallback {
        void onLoadBannersSuccess(List<String> urls);

        void onLoadBannersError(String message);
    }

    // -------------- constructor -------------- //
    public BannerRepository() {
        // The endpoint is fixed when the repository is built.
        url = ApiUrls.bannersV2Url;
    }

    // -------------- public methods -------------- //
    public List<String> getCachedBanners() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Null when nothing has been cached yet, and parseBanners turns null input into a null
        // result.
        String raw = prefs.getString(KEY_BANNER, null);
        return parseBanners(raw);
    }

    public void loadBanners(final BannerCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The parameter map is empty, so the URL comes from the base URL alone.
        String requestUrl = OkHttpUtil.buildUrl(url, params);
        OkHttpUtil.getInstance().getString(requestUrl, new StringCallback() {

            @Override
            public void onLoadSuccess(String mDs) {
                List<String> banners = parseBanners(mDs);
                // Only a body that parses is cached, so a bad response keeps the previous cache.
                if (banners != null) saveBanners(mDs);
                if (banners != null) {
                    callback.onLoadBannersSuccess(banners);
                } else {
                    callback.onLoadBannersError("");
                }
            }
        });
    }

    // -------------- private methods -------------- //
    private List<String> parseBanners(String raw) {
        // Any exception is caught and yields null, including the NullPointerException from a
        // missing data or dataList object. An empty dataList yields an empty non-null list, which
        // counts as success and is cached.
        try {
            if (raw != null) {
                JSONObject root = new JSONObject(raw);
                JSONObject data = root.optJSONObject("data");
                JSONArray banners = data.optJSONArray("dataList");
                List<String> bannerUrls = new ArrayList<>();
                for (int i = 0; i < banners.length(); i++) {
                    JSONObject entry = banners.getJSONObject(i);
                    // Each entry is kept as its JSON text; for example, an entry {"img":"a"}
                    // becomes the string {"img":"a"}. Callers read the fields themselves.
                    bannerUrls.add(entry.toString());
                }
                return bannerUrls;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The whole response body is stored, not the parsed list, so reading the cache parses it
     * again.
     */
    private void saveBanners(String all) {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_BANNER, all);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
