/*
 * Loads one designer's profile as a DesignerInfo through the shared BaseDataMission request flow,
 * with the designer id placed into the designer URL template and no extra headers.
 */
package com.garlanex.app.store.data.designer;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.store.model.DesignerInfo;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.store.base.request.BaseDataMission;

import java.util.Map;

/**
 * 设计师个人信息加载
 */

public class DesignerInfoMission extends BaseDataMission<DesignerInfo> {

    public DesignerInfoMission(String designerId, DataCallback<DesignerInfo> callback) {
        // The Gson type token makes the base class parse the body as a BaseDataModel wrapping a
        // DesignerInfo.
        super(new TypeToken<BaseDataModel<DesignerInfo>>(){}.getType(), callback);

        // mUrl is not set in this class, so it comes from the base class; String.format puts the
        // designer id into its %s slot, which is why this line must run after super.
        mUrl = String.format(mUrl, designerId);
    }


    @Override
    protected String setUrl() {
        return ApiUrls.designerUrl;
    }


    @Override
    protected void setHeader(Map<String, String> map) {
    }
}
