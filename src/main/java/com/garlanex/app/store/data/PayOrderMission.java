/*
 * Posts a payment request for an existing order through AsyncDataLoader, sending the purpose from
 * UserPurpose and a fixed Android channel. The reply is parsed into an OrderModel. A reply whose
 * code is SPECIAL_CODE instead yields a model holding only that code and its message. After a
 * successful dispatch, the font cache is cleared for the returned pay data.
 */
package com.garlanex.app.store.data;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.common.loader.AsyncDataLoader;
import com.garlanex.app.postereditor.mission.FontMission;
import com.garlanex.app.store.model.OrderModel;
import com.garlanex.app.store.pay.UserPurpose;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.json.DJsonObject;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;

import okhttp3.Response;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PayOrderMission extends AsyncDataLoader {

    public static final int SPECIAL_CODE = 113;
    public static final String PURPOSE = "purpose";

    private HashMap<String, String> params;

    private String orderId;
    private UserPurpose payInfo;

    public PayOrderMission(String orderId, UserPurpose payInfo) {
        super();
        this.orderId = orderId;
        this.payInfo = payInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public UserPurpose getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(UserPurpose payInfo) {
        this.payInfo = payInfo;
    }

    @Override
    protected Map<String, String> getParams() {
        // Rebuilt on each call, so a change made through setPayInfo takes effect on the next
        // request.
        params = new HashMap<>();
        params.put("purpose", payInfo.getPerpose());
        params.put("pay_channel", "Android");

        return params;
    }

    @Override
    protected String getUrl() {
        // The order id is appended right after the formatted URL, with no separator added here.
        return ApiUrls.formatWithUid(ApiUrls.userFontOrdersUrl) + orderId;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected BaseDataModel<OrderModel> parseResponse(Response response) {
        Type type =  new TypeToken<BaseDataModel<OrderModel>>(){}.getType();
        // Stays null when reading or parsing throws, e.g. for a body that is not JSON or lacks
        // "code".
        BaseDataModel<OrderModel> obj = null;
        try {
            // The body is read into a string once and then parsed twice from it, first for the
            // code and then by Gson, since an OkHttp body can be read only once.
            String body = response.body().string();
            DJsonObject dJsonObject = new DJsonObject(body);
            int code = dJsonObject.getInt("code");
            if (code == SPECIAL_CODE) {
                obj = new BaseDataModel<>();
                obj.setmCode(SPECIAL_CODE);
                obj.setmMessage(dJsonObject.getString("message"));
            } else {
                obj = GsonUtils.getGson().fromJson(body, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    protected void dispatchSuccessCallback(Object data) {
        // The success data must be an OrderModel or null, otherwise the cast throws.
        dispatchOrderSuccess((OrderModel) data);
    }

    protected void dispatchOrderSuccess(OrderModel obj) {
        super.dispatchSuccessCallback(obj);
        if (obj != null && obj.getPay_data() != null) {
            FontMission.clearCache(obj.getPay_data());
        }
    }
}
