/*
 * Requests a Boolean result from the current user's template endpoint through BaseDataMission, and
 * parses the response as BaseDataModel<Boolean> with no extra header values.
 */
package com.garlanex.app.store.data;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.model.BaseDataModel;

import java.util.Map;

public class BooleanMission extends BaseDataMission<Boolean> {

    public BooleanMission(BaseDataMission.DataCallback<Boolean> callback) {
        super(new TypeToken<BaseDataModel<Boolean>>() {
        }.getType(), callback);
    }

    @Override
    protected String setUrl() {
        return ApiUrls.formatWithUid(ApiUrls.userTemplateUrl);
    }

    @Override
    protected void setHeader(Map<String, String> header) {

    }

    /**
     * Builds the same uid-formatted URL that setUrl() returns, appends the suffix, and stores it
     * in mUrl before calling getData(). mUrl has to be assigned first so that the request carries
     * the suffix.
     */
    public void loadWithSuffix(String suffix) {
        mUrl = ApiUrls.formatWithUid(ApiUrls.userTemplateUrl) + suffix;

        getData();
    }
}
