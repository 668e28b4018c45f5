/*
 * Posts an order for one template, given by tid, for the current user and passes back the parsed
 * OrderModel; the request carries the pay_channel header "Android-TAGS".
 */
package com.garlanex.app.store.data;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.model.OrderModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;

import java.util.Map;

public class PayTagsMission extends BaseDataMission<OrderModel> {

    private int index;

    public PayTagsMission(String tid, DataCallback<OrderModel> callback) {
        super(new TypeToken<BaseDataModel<OrderModel>>() {
        }.getType(), callback);
        // The template id is appended to the user's template-order URL with no separator added
        // here.
        mUrl += tid;
    }

    @Override
    protected String setUrl() {
        return ApiUrls.formatWithUid(ApiUrls.userOrderTemplatesUrl);
    }

    @Override
    protected void setHeader(Map<String, String> header) {
        header.put("pay_channel", "Android-TAGS");
    }

    public void postPayTags() {
        postData();
    }
}
