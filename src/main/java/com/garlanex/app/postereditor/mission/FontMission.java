/*
 * Loads one font's detail by its id through the AsyncDataLoader base and keeps fonts in a static
 * map keyed by id. When that map misses and FontLibMission's shared cache has entries,
 * loadFromCache first copies every library font into it and then looks again. TemplateFontsMission
 * reuses one instance and changes the id with setFontIdNo between synchronous loads.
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Mission to request font detail
 */
public class FontMission extends AsyncDataLoader<Font> {

    /**
     * The concurrent map is shared by all instances. Entries leave it only through clearCache.
     */
    private static Map<String/*fontIdNo*/, Font> sFontCache = new ConcurrentHashMap<>();

    private String mFontIdNo;

    public FontMission(String fontIdNo) {
        mFontIdNo = fontIdNo;
    }

    @Override protected String getUrl() {
        return ImageUrls.formatApiUrl("api/v1/fonts/%s", mFontIdNo);
    }

    protected Type getDataType() {
        //noinspection UnnecessaryLocalVariable
        return new TypeToken<BaseDataModel<Font>>(){}.getType();
    }

    /**
     * Returns null if the body can't be read or parsed, because every Throwable is caught here.
     */
    @Override protected BaseDataModel<Font> parseResponse(Response response) {

        BaseDataModel<Font> detail = null;

        String result;
        try {
            result = response.body().string();
            detail = (BaseDataModel<Font>) GsonUtils.getGson().fromJson(result, getDataType());
        } catch (Throwable  error) {
            error.printStackTrace();
        }
        return detail;
    }

    public String getFontIdNo() {
        return mFontIdNo;
    }

    public void setFontIdNo(String fontIdNo) {
        mFontIdNo = fontIdNo;
    }

    @Override protected BaseDataModel<Font> loadFromCache() {

        Font font = sFontCache.get(mFontIdNo);
        // 由于缓存中没有，先检查FontLibMission是否使用过。
        if (font == null && FontLibMission.sMemCache.size() > 0) {
            // Every font in the library is copied, not just the requested one, so later lookups
            // for other ids also hit. Fonts that share an id overwrite each other.
            for (List<Font> value : FontLibMission.sMemCache.values()) {
                for (int i = 0; i < value.size(); ++i) {
                    Font f = value.get(i);
                    sFontCache.put(f.getFontIdNo(), f);
                }
            }
        }
        // The map is read again because the copy above may have just added the font. If it is
        // still missing, null is returned.
        font = sFontCache.get(mFontIdNo);
        BaseDataModel<Font> cache = null;
        if (font != null) {
            cache = new BaseDataModel<>();
            cache.setData(font);
            cache.setmCode(200);
        }
        return cache;
    }

    @Override protected void saveCache(BaseDataModel<Font> data) {
        if (data != null) {
            Font font = data.getData();
            // Fonts without an id are skipped, because ConcurrentHashMap rejects null keys.
            if (font != null && sFontCache != null && font.getFontIdNo() != null) {
                sFontCache.put(font.getFontIdNo(), font);
            }
        }
    }


    /**
     * Removes a single id. If FontLibMission's cache still holds that font, the next loadFromCache
     * miss copies it back into this map.
     */
    public static void clearCache(String font_id) {
        sFontCache.remove(font_id);
    }
}
