/*
 * Loads one store template, with the data needed to buy and edit it, as a BaseDataModel of
 * TemplateModel. getUrl points at the template endpoint. When the code is 200, parseResponse
 * parses the reply with Gson and then fills two gaps with extra blocking signed GET requests: the
 * editor JSON (pdata) from the template's jsonUrl, and the font list from the pay_list endpoint.
 * Failures in those extra requests are swallowed, so the template still comes back; only a failure
 * in the main parse yields null.
 */
package com.garlanex.app.store.data.template;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.postereditor.mission.TemplatePayList;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.common.loader.AsyncDataLoader;

import okhttp3.Response;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 海报模板购买信息加载
 */

public class TemplatePayListMission extends AsyncDataLoader<TemplateModel> {

    private String templateId;
    /**
     * Format string for the pay-list endpoint; %s takes the template id.
     */
    public static final String PAY_LIST_URL = "api/v1/store_templates/%s/pay_list";

    public TemplatePayListMission(String templateId) {
        this.templateId = templateId;
    }

    @Override
    protected String getUrl() {
        // Built by concatenation rather than by formatting, so the template id goes into the path
        // as is.
        return ImageUrls.formatApiUrl("api/v1/store_templates/" + this.templateId);
    }

    protected Type getType() {
        return new TypeToken<BaseDataModel<TemplateModel>>(){}.getType();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    protected BaseDataModel<TemplateModel> parseResponse(Response response) {

        BaseDataModel<TemplateModel> baseModel = null;
        try{
            baseModel = GsonUtils.getGson().fromJson(response.body().string(), getType());
            if(baseModel == null) return null;
            // A non-200 code returns the model untouched and skips both follow-up requests; for
            // example, a 401 reply comes back with its code and no further calls are made.
            if(baseModel.getmCode() != 200) return baseModel;
            TemplateModel templateModel = baseModel.getData();
            // Null data with code 200 returns null, the same result as an unparseable body.
            if(templateModel == null) return null;

            /**
             * 获取JSON数据源 可使用api/v1/store_templates/%s接口数据的pdata字段，也可以调用jsonUrl接口
             */
            if(TextUtils.isEmpty(templateModel.getPdata())){
                // Runs only when pdata is null or empty. If the data or pdata object is absent,
                // optJSONObject returns null and the next call throws; this catch absorbs that and
                // leaves pdata empty.
                try {
                    String jsonUrl = templateModel.getJsonUrl();
                    // execute() is synchronous, so this call blocks the thread running
                    // parseResponse until the reply arrives.
                    Response jsonResponse = OkHttpUtil.getInstance().requestWithMethodSigned(jsonUrl, "GET", null).execute();
                    JSONObject json = new JSONObject(jsonResponse.body().string());
                    json = json.optJSONObject("data")
                            .optJSONObject("pdata");
                    // pdata is stored as the raw JSON text of the data.pdata object.
                    templateModel.setPdata(json.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Fonts are fetched only when the template has none, meaning a null array or one of
            // length zero.
            if(templateModel.getFonts() == null || templateModel.getFonts().length == 0) {

                // 获取字体列表
                try {
                    String url = ImageUrls.formatApiUrl(PAY_LIST_URL, templateId);
                    Response response2 = OkHttpUtil.getInstance().requestWithMethodSigned(url, "GET", null).execute();
                    Type fontsType = new TypeToken<BaseDataModel<TemplatePayList>>() {}.getType();
                    BaseDataModel<TemplatePayList> fontsModel = GsonUtils.getGson().fromJson(response2.body().string(), fontsType);
                    TemplatePayList payList = fontsModel.getData();
                    List<Font> fonts = payList.fonts;
                    if(fonts != null) {
                        // A null font list leaves the template's fonts as they were; a non-null
                        // list, even an empty one, replaces them with an array copy.
                        templateModel.setFonts(fonts.toArray(new Font[fonts.size()]));
                    }
                } catch (Exception  e) {
                    Logger.error("TemplateDataMission", "load template fonts", e);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            // Any failure in the main parse, including while reading the body, discards the model
            // and returns null.
            baseModel = null;
        }
        return baseModel;
    }
}
