/*
 * Asks the server for payment parameters for one order and hands them to the AliPay helper to
 * start payment. The reply is parsed as an AliPayModel, and its param value is passed under the
 * key "order". A load failure reaches the PayCallback as a payment error, and startPay sends the
 * request as a POST.
 */
package com.garlanex.app.store.data;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.model.AliPayModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.pay.AliPay;
import com.garlanex.app.util.pay.PayCallback;

import java.util.HashMap;
import java.util.Map;

public class AliPayMission extends BaseDataMission<AliPayModel> {

    public AliPayMission(String orderId, final Activity activity, final PayCallback callback) {
        super(new TypeToken<BaseDataModel<AliPayModel>>() {
        }.getType(), new DataCallback<AliPayModel>() {
            @Override
            public void onDataLoaded(AliPayModel data) {
                Map<String, Object> values = new HashMap<>();
                values.put("order", data.getParam());
                AliPay.getInstance().pay(activity, values, callback);
            }

            @Override
            public void onLoadFailed(String msg) {
                callback.onPayError(msg);
            }
        });
        // The order id fills the format placeholder in the URL already held in mUrl.
        mUrl = String.format(mUrl, orderId);
    }

    @Override
    protected String setUrl() {
        return ApiUrls.aliPayUrl;
    }

    @Override
    protected void setHeader(Map<String, String> header) {
        header.put("config", "APP");
    }

    public void startPay() {
        postData();
    }
}
