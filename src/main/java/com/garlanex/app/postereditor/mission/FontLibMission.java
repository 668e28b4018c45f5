/*
 * Loads the font library grouped by font type, optionally narrowed to one type. The server sends a
 * list of maps from type to fonts, and parseResponse merges them into one ordered map. Results
 * that hold more than one type are stored in the static sMemCache. loadFromCache answers from that
 * cache, and FontMission also reads it when it misses its own cache.
 */
package com.garlanex.app.postereditor.mission;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.common.loader.AsyncDataLoader;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.model.BaseDataModel;

import okhttp3.Response;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FontLibMission extends AsyncDataLoader<Map<String/* fontType*/, List<Font>>> {

    /**
     * The map is shared by all instances and is only filled by saveCache. Insertion order keeps
     * the types in the order the first full response gave them.
     */
    public static final Map<String/* fontType*/, List<Font>> sMemCache = new LinkedHashMap<>();

    private String mType;// font type

    public FontLibMission(String type) {
        mType = type;
    }

    @Override protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        // With no type, no style parameter is sent, so the request covers every type.
        if (mType != null) {
            params.put("style", mType);
        }
        return params;
    }

    protected Type getDataType() {
        //noinspection UnnecessaryLocalVariable
        return new TypeToken<BaseDataModel<List<Map<String/* fontType*/, List<Font>>>>>(){}.getType();
    }

    @Override protected String getUrl() {
        return ImageUrls.formatApiUrl("api/v1/fonts");
    }

    /**
     * Returns null when the body can't be read or parsed, or when it has no data, so the caller
     * gets no envelope at all.
     */
    @Override protected BaseDataModel<Map<String/* fontType*/, List<Font>>> parseResponse(Response response) {
        BaseDataModel<Map<String/* fontType*/, List<Font>>> detail = null;

        try {
            String result = response.body().string();
            BaseDataModel<List<Map<String/* fontType*/, List<Font>>>> baseDataModel =
                    (BaseDataModel<List<Map<String, List<Font>>>>) GsonUtils.getGson().fromJson(result, getDataType());
            if (baseDataModel != null && baseDataModel.getData() != null) {
                List<Map<String/* fontType*/, List<Font>>> data = baseDataModel.getData();
                Map<String/* fontType*/, List<Font>> fonts = new LinkedHashMap<>();
                for (Map<String/* fontType*/, List<Font>> map : data){
                    // When two maps share a type, the later list replaces the earlier one. The key
                    // keeps the position where it was first inserted.
                    fonts.putAll(map);
                }
                detail = new BaseDataModel<>();
                // A new envelope is built with code 200. Other fields of the server's envelope are
                // not carried over.
                detail.setmCode(200);
                detail.setData(fonts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    @Override protected BaseDataModel<Map<String/* fontType*/, List<Font>>> loadFromCache() {
        BaseDataModel<Map<String/* fontType*/, List<Font>>> cacheFonts = null;
        // Suppose types A and B are cached. A request for A gets a new map holding only A, a
        // request for C gets null, and a request with no type gets the whole shared map. An empty
        // cache always gives null.
        if (sMemCache.size() != 0 && (mType != null || sMemCache.size() > 1)) {
            cacheFonts = new BaseDataModel<>();
            Map<String, List<Font>> fonts;
            if (mType == null) {
                // This is the shared map itself, so a caller that changes the returned data
                // changes the cache.
                fonts = sMemCache;
            } else {
                fonts = new HashMap<>();
                List<Font> fontList = sMemCache.get(mType);
                if (fontList == null) {
                    return null;
                }
                fonts.put(mType, fontList);
            }
            cacheFonts.setData(fonts);
            cacheFonts.setmCode(200);
        }
        return cacheFonts;
    }

    @Override protected void saveCache(BaseDataModel<Map<String/* fontType*/, List<Font>>> data) {
        super.saveCache(data);
        // Only results with more than one type are merged in. A filtered response holds a single
        // type, so it never enters the shared cache.
        if (data != null && data.getData() != null && data.getData().size() > 1) {
            Map<String/* fontType*/, List<Font>> fonts = data.getData();
            sMemCache.putAll(fonts);
        }
    }
}
