/*
 * Requests the list of store topics and passes the parsed StoreModel list to the callback given to
 * the base class; no extra headers are added, and no method of its own starts the request.
 */
package com.garlanex.app.store.data;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.model.StoreModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;

import java.util.List;
import java.util.Map;

/**
 * 模板商城类型
 */
public class StoreMission extends BaseDataMission<List<StoreModel>> {

    public StoreMission(DataCallback<List<StoreModel>> callback) {
        super(new TypeToken<BaseDataModel<List<StoreModel>>>() {
        }.getType(), callback);
    }

    @Override
    protected String setUrl() {
        return ApiUrls.storeTopicsUrl;
    }

    @Override
    protected void setHeader(Map<String, String> header) {
    }
}
