/*
 * Creates a recharge order: recharge puts the amount and the ALIPAY_TYPE pay type into a map,
 * posts it as signed JSON to ApiUrls.rechargeUrl, and passes the order string from the returned
 * OrderModel to the RechargeListener.
 */
package com.garlanex.app.account;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.own.OrderModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.umeng.socialize.utils.Log;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The recharge order request.
 */
public class RechargeOrder {
    private static final String ALIPAY_TYPE = "alipay";
    private static final String RECHARGE_KEY = "recharge";
    private static final String PAY_TYPE_KEY = "paytype";

    /**
     * One map per instance, reused by every recharge call; each call overwrites the recharge and
     * paytype entries.
     */
    private Map<String, String> params;
    public RechargeListener listener;

    public RechargeOrder(RechargeListener listener) {
        this.listener = listener;
        params = new HashMap<>();
    }

    public interface RechargeListener {
        void onOrderCreated(String order);
        void onRechargeFailed();
        void onOrderError();
    }

    public void recharge(float amount) {
        // Concatenation uses Float.toString, so 5 is sent as "5.0" and 0.5f as "0.5".
        params.put(RECHARGE_KEY, amount+"");
        params.put(PAY_TYPE_KEY, ALIPAY_TYPE);
        OkHttpUtil.buildAuthFormBody(params);
        Type type = new TypeToken<BaseDataModel<OrderModel>>(){}.getType();
        OkHttpUtil.getInstance().postSignedJson(type, ApiUrls.rechargeUrl, params, new DataCallback<OrderModel>() {
            @Override
            public void onLoadSuccess(BaseDataModel<OrderModel> model) {
                // A null model or null data throws into the catch, which reports onOrderError; an
                // exception thrown by onOrderCreated lands there too. onRechargeFailed is not
                // called anywhere in this class.
                try {
                    OrderModel order = model.getData();
                    Log.i("recharge", "order=" + order.getmOrder());
                    listener.onOrderCreated(order.getmOrder());
                } catch (Exception e) {
                    listener.onOrderError();
                    e.printStackTrace();
                }
            }
        });
    }

}
