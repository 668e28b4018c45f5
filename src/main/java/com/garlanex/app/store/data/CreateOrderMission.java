/*
 * Creates a recharge order for the current user and amount and passes the parsed OrderModel to the
 * callback; postCreateOrder sends it as a POST.
 */
package com.garlanex.app.store.data;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.model.OrderModel;
import com.garlanex.app.store.pay.StoreSectionType;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;

import java.util.Map;

public class CreateOrderMission extends BaseDataMission<OrderModel> {

    private int index;

    public CreateOrderMission(String amount, StoreSectionType payChannel, DataCallback<OrderModel> callback) {
        super(new TypeToken<BaseDataModel<OrderModel>>() {
        }.getType(), callback);
        // The URL template takes the current user id first, then the amount.
        mUrl = String.format(mUrl, UserSession.getCurrentUid(), amount);
        // The pay channel and amount come from constructor arguments, so they go straight into
        // mHeader here and setHeader adds nothing.
        mHeader.put("pay_channel", payChannel.getType());
        mHeader.put("amount", amount);
    }

    @Override
    protected String setUrl() {
        return ApiUrls.orderRechargesUrl;
    }

    @Override
    protected void setHeader(Map<String, String> header) {
    }

    public void postCreateOrder() {
        postData();
    }
}
