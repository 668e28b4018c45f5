/*
 * Asks the server for the result of one order paid from balance and reports success or an error to
 * a PayCallback. Only code 200 counts as success. release drops the listener, so a reply that
 * arrives later is ignored.
 */
package com.garlanex.app.store.data;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.pay.PayCallback;

import java.lang.reflect.Type;

public class PayResultMission {
    private OkHttpUtil api;
    private PayCallback listener;
    private String url;

    public PayResultMission(String orderId, PayCallback listener) {
        this.api = OkHttpUtil.getInstance();
        this.listener = listener;
        // The template takes the current user id first, then the order id.
        url = String.format(ApiUrls.balancePayUrl, ApiUrls.getCurrentUid(), orderId);
    }


    public void queryResult() {
        Type type = new TypeToken<BaseDataModel<Object>>() {
        }.getType();
        api.getJson(type, url, new DataCallback<Object>() {
            @Override
            public void onLoadSuccess(BaseDataModel<Object> model) {
                if (listener != null) {
                    // A null model gives a fixed failure message. Any other code is reported as
                    // code and message joined by a colon, e.g. 402 with "no funds" gives "402:no
                    // funds".
                    if (model == null) {
                        listener.onPayError("支付失败");
                    } else {
                        if (model.getmCode() == 200) {
                            listener.onPaySuccess();
                        } else {
                            listener.onPayError(model.getmCode() + ":" + model.getmMessage());
                        }
                    }
                }
            }
        });
    }


    public void release() {
        this.listener = null;
    }
}
