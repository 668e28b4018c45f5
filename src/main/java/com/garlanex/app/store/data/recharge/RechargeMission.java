/*
 * Requests the payment configuration as a RechargeModel through BaseDataMission; it takes no
 * parameters, so the URL is used as returned and no headers are added.
 */
package com.garlanex.app.store.data.recharge;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.store.model.RechargeModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.store.base.request.BaseDataMission;

import java.util.Map;

public class RechargeMission extends BaseDataMission<RechargeModel> {

    public RechargeMission(DataCallback<RechargeModel> callback) {
        super(new TypeToken<BaseDataModel<RechargeModel>>() {
        }.getType(), callback);
    }

    @Override
    protected String setUrl() {
        return ApiUrls.payConfigsUrl;
    }

    @Override
    protected void setHeader(Map map) {

    }

}
