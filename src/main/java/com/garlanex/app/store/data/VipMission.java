/*
 * Requests the customer VIP list and passes the parsed VipModel list to the callback given to the
 * base class; no headers are added, and no method here starts the request.
 */
package com.garlanex.app.store.data;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.model.VipModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;

import java.util.List;
import java.util.Map;

public class VipMission extends BaseDataMission<List<VipModel>> {

    public VipMission(DataCallback<List<VipModel>> callback) {
        super(new TypeToken<BaseDataModel<List<VipModel>>>() {}.getType(), callback);
    }

    @Override
    protected String setUrl() {
        return ApiUrls.customerVipsUrl;
    }

    @Override
    protected void setHeader(Map<String, String> header) {
    }
}
