package com.garlanex.app.store.data;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.model.VipModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;

import java.util.List;
import java.util.Map;

/**
 * Same shape as VipMission, but it reads customerVipsUrlAlt and parses a list of VipModel. No
 * headers are added.
 */
public class MemberMission extends BaseDataMission<List<VipModel>> {

    public MemberMission(DataCallback<List<VipModel>> callback) {
        super(new TypeToken<BaseDataModel<List<VipModel>>>() {
        }.getType(), callback);
    }

    @Override
    protected String setUrl() {
        return ApiUrls.customerVipsUrlAlt;
    }

    @Override
    protected void setHeader(Map<String, String> header) {
    }
}
