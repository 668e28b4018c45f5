/*
 * Tracks a home notice and whether the user has seen it, using two ids in SharedPreferences.
 * fetchNotice sends the last-read id, if any, and stores the id of any returned red notice as the
 * cached id. markNoticeRead then copies the cached id into the last-read id, so the next fetch
 * reports it to the server. clearCache wipes both, returning to the state where no id is sent.
 */
package com.garlanex.app.homepage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.HomeNotice;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.system.AppContext;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class HomeNoticeRepository {

    private static final String SP_NAME = "home_notice";
    /**
     * Id that markNoticeRead last copied over; sent with each fetch.
     */
    private static final String KEY_ID_LAST = "id_last";
    /**
     * Id of the most recent red notice received, waiting to be marked read.
     */
    private static final String KEY_ID_CACHE = "id_cache";

    // ------------------ public methods ----------------- //
    public void fetchNotice(final HomeNoticeCallback callback) {
        Map<String, String> params = new HashMap<>();
        // When nothing has been marked read, no id parameter is sent. An empty string stored by
        // markNoticeRead is non-null, so it is sent.
        if (getLastId() != null) params.put("id", getLastId());
        String url = OkHttpUtil.buildTimestampedUrl(ApiUrls.hasNoticeUrl, params);
        Type type = new TypeToken<BaseDataModel<HomeNotice>>() {
        }.getType();
        OkHttpUtil.getInstance().getJson(type, url, new DataCallback<HomeNotice>() {

            @Override
            public void onLoadSuccess(BaseDataModel<HomeNotice> mDs) {
                // A null envelope, null data or a notice without a red part produces no callback
                // at all and leaves the cached id unchanged.
                if (mDs != null) {
                    HomeNotice notice = mDs.getData();
                    if (notice == null || notice.getNoticeRed() == null) return;
                    // The cached id is saved before the caller is told, so markNoticeRead called
                    // from the callback already sees it.
                    saveIdCache(notice.getNoticeRed().getId());
                    callback.onGetNoticeSuccess(notice);
                }
            }
        });
    }

    private void saveIdCache(String id) {
        SharedPreferences sp = AppContext.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_ID_CACHE, id);
        editor.commit();
    }

    public void markNoticeRead() {
        SharedPreferences sp = AppContext.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // If no notice has been cached yet, an empty string becomes the last-read id, and the next
        // fetch sends an empty id.
        String idCache = sp.getString(KEY_ID_CACHE, "");
        editor.putString(KEY_ID_LAST, idCache);
        editor.commit();
    }

    private String getLastId() {
        SharedPreferences sp = AppContext.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_ID_LAST, null);
    }

    // ------------------ public static methods ----------------- //

    public static void clearCache() {
        // Removes every key in this preferences file, both ids included.
        SharedPreferences sp = AppContext.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
}
