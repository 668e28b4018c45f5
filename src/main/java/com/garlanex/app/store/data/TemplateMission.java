/*
 * Fetches the details of one template by its uid and passes the parsed TemplateModel to the
 * callback; fetchTemplate starts it through the base class's getData.
 */
package com.garlanex.app.store.data;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;

import java.util.Map;

/**
 * 获取模板详情
 */
public class TemplateMission extends BaseDataMission<TemplateModel> {

    public TemplateMission(String templateUid, DataCallback<TemplateModel> callback) {
        super(new TypeToken<BaseDataModel<TemplateModel>>() {
        }.getType(), callback);
        // The uid is appended directly to the template-details URL, with no separator added here.
        mUrl += templateUid;
    }

    @Override
    protected String setUrl() {
        return ApiUrls.storeTemplateDetailsUrl;
    }

    @Override
    protected void setHeader(Map<String, String> header) {
    }

    public void fetchTemplate() {
        getData();
    }
}
