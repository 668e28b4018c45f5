package com.garlanex.app.postereditor.mission;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.common.loader.AsyncDataLoader;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.postereditor.core.PosterStorage;
import com.garlanex.app.postereditor.utils.FileUtils;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.model.BaseDataModel;

import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects the fonts used by a store template and caches the list in one file per template id.
 * parseResponse reads the template detail, fetches its JSON document and walks each ptext item,
 * loading each named font synchronously through one reused FontMission. The overriding saveCache
 * writes the result to the file, and loadFromCache reads it back. setTemplateId must be called
 * before loading, because loadData reports an error for an empty id.
 */
public class TemplateFontsMission extends AsyncDataLoader<TemplatePayList> {

    private String mTemplateId;

    public String getTemplateId() {
        return mTemplateId;
    }

    public void setTemplateId(String templateId) {
        mTemplateId = templateId;
    }

    @Override protected String getUrl() {
        // The template id goes into the path of the detail request.
        return ImageUrls.formatApiUrl("api/v1/store_templates/%s", mTemplateId);
    }

    private void saveCache(TemplatePayList data) {
        String result;
        result = GsonUtils.getGson().toJson(data);
        try {
            FileUtils.writeString(result, getCacheFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * There is one file per template id under the template subdirectory. The overriding saveCache
     * and loadFromCache both use it with the full BaseDataModel envelope.
     */
    @NonNull @Override protected File getCacheFile() {
        return new File(PosterStorage.getInstance().getSubDir("template"),
                "template_font_list" + "_" + mTemplateId);
    }

    @Override protected BaseDataModel<TemplatePayList> loadFromCache() {
        Type type = new TypeToken<BaseDataModel<TemplatePayList>>() {}.getType();
        BaseDataModel<TemplatePayList> dataModel = null;
        try {
            // Any exception while reading or parsing the file falls back to the base class cache.
            String result = FileUtils.readString(getCacheFile());
            dataModel = (BaseDataModel<TemplatePayList>) GsonUtils.getGson().fromJson(result, type);
        } catch (Exception e) {
            e.printStackTrace();
            dataModel = super.loadFromCache();
        }
        return dataModel;
    }

    @Override protected void saveCache(BaseDataModel<TemplatePayList> data) {
        if (data != null && data.getData() != null) {
            // A result without a fonts list is not written, so any earlier file for this id stays
            // as it was.
            if (data.getData().fonts == null) {
                return;
            }
            String result;
            try {
                result = GsonUtils.getGson().toJson(data);
                FileUtils.writeString(result, getCacheFile());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override protected void loadData() {
        // A null or empty id fails at once with code 0, and no request is made.
        if (TextUtils.isEmpty(mTemplateId)) {
            dispatchErrorCallback(0, null);
        } else {
            super.loadData();
        }
    }

    /**
     * Runs the whole chain synchronously: it parses the detail body, fetches the JSON url with a
     * blocking execute, then looks up one font per text item. It returns null if any step inside
     * the inner try fails, or if reading the first body throws an IOException.
     */
    @Override protected BaseDataModel<TemplatePayList> parseResponse(Response response) {

        BaseDataModel<TemplatePayList> detail = null;
        try {
            //noinspection unchecked
            Type typeToken = new TypeToken<BaseDataModel<TemplateModel>>() {}.getType();
            List<Font> fonts = new ArrayList<>();

            String result = response.body().string();
            // Only the template's JSON url is used from this envelope. A null envelope or null
            // data throws inside the inner try, which ends with null.
            BaseDataModel<TemplateModel> data = (BaseDataModel<TemplateModel>) GsonUtils.getGson().fromJson(result, typeToken);

            // Any failure from here on gives no result, the same as a failed detail request, so
            // a partial font list is neither returned nor cached.
            try {
                // 分析data，获取font_id_no
                final Response callResponse = OkHttpUtil.getInstance().requestWithMethod(data.getData().getJsonUrl(), "GET", null).execute();
                // optJSONObject returns null for a missing key. A missing data or pdata object
                // then fails on the next call, inside the try.
                result = callResponse.body().string();
                JSONObject fontList = new JSONObject(result)
                        .optJSONObject("data")
                        .optJSONObject("pdata");

                // Each element of json carries a content array, and each item in that array has a
                // type and possibly a fontTag.
                JSONArray json = fontList.optJSONArray("json");
                FontMission fontMission = new FontMission(null);
                for (int i = 0; i < json.length(); i++) {
                    JSONObject object = json.optJSONObject(i);
                    JSONArray content = object.optJSONArray("content");
                    for (int j = 0; j < content.length(); ++j) {
                        object = content.optJSONObject(j);
                        String type = object.optString("type");
                        // Only ptext items can name a font, so all other types are skipped.
                        if (!"ptext".equals(type)) {
                            continue;
                        }
                        String fontIdNo = object.optString("fontTag");
                        // Items whose fontTag is empty or default add no font.
                        if (TextUtils.isEmpty(fontIdNo) || "default".equals(fontIdNo)) {
                            continue;
                        }
                        fontMission.setFontIdNo(fontIdNo);
                        // A font that fails to load is left out instead of failing the list.
                        // Duplicates are kept, so two ptext items with the same fontTag add that
                        // font twice.
                        BaseDataModel<Font> font = fontMission.loadDataSync();
                        if (font != null && font.getData() != null) {
                            fonts.add(font.getData());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // An empty font list still counts as success with code 200, and saveCache writes it
            // because fonts is not null.
            detail = new BaseDataModel<>();
            TemplatePayList payList = new TemplatePayList();
            detail.setData(payList);
            detail.setmCode(200);
            payList.fonts = fonts;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return detail;
    }
}
