/*
 * Loads the first page of one user's templates, and the "type" header picks the kind of list;
 * StorePresenter passes "maka" for H5 templates and "poster" for posters. Both constructors set
 * the same header and URL, and they differ only in whether a callback for later pages is given.
 */
package com.garlanex.app.store.data.designer;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.store.base.request.ListDataMission;

import java.util.Map;

/**
 * 根据设计者ID加载H5模板以及海报列表
 */

public class TemplateListMission extends ListDataMission<TemplateModel> {

    public TemplateListMission(String userId, String type, ListCallback
            <TemplateModel> listCallback, ListMoreCallback<TemplateModel> moreListCallback) {
        // This form also passes the more-pages callback to the base class.
        super(new TypeToken<BaseListDataModel<TemplateModel>>() {}.getType(), listCallback, moreListCallback);
        // The type is stored per instance, so one mission always asks for one kind of list.
        mHeader.put("type", type);
        mUrl = String.format(mUrl, userId);
    }

    public TemplateListMission(String userId, String type, ListCallback
            <TemplateModel> listCallback) {

        super(new TypeToken<BaseListDataModel<TemplateModel>>() {}.getType(), listCallback);
        mHeader.put("type", type);
        mUrl = String.format(mUrl, userId);
    }

    @Override
    protected String setUrl() {
        return ApiUrls.shelfUrl;
    }

    @Override
    protected void setHeader(Map<String, String> map) {
        // Fixed paging values: page 0, with 20 items per page.
        map.put("page_number", "0");
        map.put("per_page", "20");
    }
}
