/*
 * Loads the "hot" store templates from the alternate templates endpoint as a ListDataMission of
 * TemplateModel. The two constructors differ only in whether a load-more callback is handed to the
 * base class as well as the list callback.
 */
package com.garlanex.app.store.data;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.base.request.ListDataMission;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.model.BaseListDataModel;

import java.lang.reflect.Type;
import java.util.Map;

public class HotTemplateMission extends ListDataMission<TemplateModel> {

    final Type listType = new TypeToken<BaseListDataModel<TemplateModel>>() {
    }.getType();

    public HotTemplateMission(ListDataMission.ListCallback<TemplateModel> callback) {
        super(new TypeToken<BaseListDataModel<TemplateModel>>() {
        }.getType(), callback);
    }

    public HotTemplateMission(ListDataMission.ListCallback<TemplateModel> callback, ListDataMission.ListMoreCallback<TemplateModel> moreCallback) {
        super(new TypeToken<BaseListDataModel<TemplateModel>>() {
        }.getType(), callback, moreCallback);
    }

    @Override
    protected String setUrl() {
        return ApiUrls.storeTemplatesApiUrlAlt;
    }

    /**
     * Paging and ordering go into the map that the base class supplies. Page number is fixed at 0
     * and page size at 20, so every request asks for the same first twenty hot templates.
     */
    @Override
    protected void setHeader(Map<String, String> header) {
        header.put("page_number", 0 + "");
        header.put("per_page", 20 + "");
        header.put("order", "hot");
    }
}
