/*
 * Fetches WeChat prepay parameters for one order through BaseDataMission and hands them to
 * WeChatPay as a PayReq. A failed load goes to PayCallback.onPayError(). The request URL is mUrl,
 * as set by the base constructor, formatted with the order id. pay() sends it as a POST with the
 * "config" header set to "APP".
 */
package com.garlanex.app.store.data;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.model.WechatModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.pay.PayCallback;
import com.garlanex.app.util.pay.WeChatPay;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;

public class WechatPayMission extends BaseDataMission<WechatModel> {

    public WechatPayMission(String orderId, PayCallback callback) {
        super(new TypeToken<BaseDataModel<WechatModel>>() {
                }.getType(),
                new BaseDataMission.DataCallback<WechatModel>() {
                    @Override
                    public void onDataLoaded(WechatModel data) {
                        // Each PayReq field is copied from the prepay object. The timestamp goes
                        // through String.valueOf to fit PayReq's string field.
                        PayReq payReq = new PayReq();
                        payReq.appId = data.getPrepayX().getAppid();
                        payReq.partnerId = data.getPrepayX().getPartnerid();
                        payReq.prepayId = data.getPrepayX().getPrepayid();
                        payReq.nonceStr = data.getPrepayX().getNoncestr();
                        payReq.timeStamp = String.valueOf(data.getPrepayX().getTimestamp());
                        payReq.packageValue = data.getPrepayX().getPackageX();
                        payReq.sign = data.getPrepayX().getSign();
                        WeChatPay.getInstance().sendPayRequest(payReq, callback);
                    }

                    @Override
                    public void onLoadFailed(String message) {
                        callback.onPayError(message);
                    }
                });
        // Runs after super() has filled mUrl, and must happen before pay(), so the request goes to
        // the order-specific URL.
        mUrl = String.format(mUrl, orderId);
    }

    @Override
    protected String setUrl() {
        return ApiUrls.wechatPayUrl;
    }

    @Override
    protected void setHeader(Map<String, String> header) {
        header.put("config", "APP");
    }

    public void pay() {
        postData();
    }
}
