/*
 * Requests the current user's data as a UserModel. The anonymous TypeToken keeps the generic
 * envelope type at runtime so the base mission can parse the response, and setUrl supplies the
 * user URL formatted by ApiUrls.formatWithUid. getOrder starts the request through postData, and
 * no extra headers are added.
 */
package com.garlanex.app.store.model;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.login.UserModel;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;

import java.util.Map;

public class GetUserInfoMission extends BaseDataMission<UserModel> {

    public GetUserInfoMission(DataCallback<UserModel> dataCallback) {
        super(new TypeToken<BaseDataModel<UserModel>>(){}.getType(), dataCallback);
    }

    @Override
    protected String setUrl() {
        return ApiUrls.formatWithUid(ApiUrls.userUrlById);
    }

    @Override
    protected void setHeader(Map<String, String> header) {

    }

    public void getOrder(){
        postData();
    }

}
