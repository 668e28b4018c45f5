/*
 * Pays through WeChat. pay asks TemplateOrderLoader for a "wechatpay" order matching the pay code.
 * It builds a PayReq from the JSON reply and sends it with the WeChat API. The callback is stored
 * on the single static instance. notifyResult delivers it once and then clears it. Here
 * notifyResult is only called when sendReq returns false. A second sendPayRequest before delivery
 * replaces the earlier pending callback.
 */
package com.garlanex.app.util.pay;

import android.app.Activity;
import android.util.Log;

import com.garlanex.app.account.TemplateOrderLoader;
import com.garlanex.app.util.system.AppContext;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPay implements PayChannel {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 应用id

    private static final String EMPTY_STRING = "";
    private static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";

    private static WeChatPay instance;
    private static final String PREPAY_ID = "prepayId";
    private static final String NONCE_STR = "nonceStr";
    private static final String TIME_STAMP = "timeStamp";
    private static final String SIGN = "sign";
    /**
     * Pending callback of the latest sendPayRequest, shared through the static instance until
     * notifyResult clears it.
     */
    private PayCallback callback;

    /**
     * Creates the instance on first use; notifyResult does nothing until this has run.
     */
    public static WeChatPay getInstance() {
        if (instance == null) {
            instance = new WeChatPay();
        }
        return instance;
    }

    public void sendPayRequest(PayReq request, PayCallback callback) {
        // Stored before sending so that a false sendReq, or a later notifyResult, reaches this
        // callback.
        this.callback = callback;
        IWXAPI api = WXAPIFactory.createWXAPI(AppContext.getContext(), APP_ID);
        api.registerApp(APP_ID);
        // sendReq answers false when WeChat could not take the request: no payment happened.
        if (!api.sendReq(request)) {
            notifyResult(false);
        }
    }

    @Override
    public void pay(Activity activity, String payCode, final PayCallback callback) {
        // The order reply arrives through the listener; onError reports a fixed order-fetch
        // failure to the callback.
        TemplateOrderLoader.queryTemplate(payCode, "wechatpay", new TemplateOrderLoader.TemplateOrderListener() {
            @Override
            public void onOrderTemplateSuccess(String response) {
                String TAG = "WXPayUtil";
                Log.d(TAG, response);
                Map<String, String> resultunifiedordermap = new HashMap<String, String>();

                try {
                    JSONObject json = new JSONObject(response);

                    PayReq req = new PayReq();
                    // sign, noncestr, prepayid and timestamp are required, so a missing one throws
                    // JSONException and ends in onPayError. package and partnerid fall back to
                    // defaults.
                    req.sign = json.getString("sign");
                    req.nonceStr = json.getString("noncestr");
                    req.packageValue = json.optString("package", "Sign=WXPay");
                    req.prepayId = json.getString("prepayid");
                    req.partnerId = json.optString("partnerid", PARTNER_ID);
                    req.timeStamp = json.getString("timestamp");
                    req.appId = APP_ID;
                    sendPayRequest(req, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onPayError("订单数据异常");
                }
            }

            @Override
            public void onError() {
                callback.onPayError("获取订单失败");
            }
        });
    }

    /**
     * 按键名排序，拼接成 key=value&key=value 形式的字符串
     */
    private String buildSignString(Map<String, String> params) {
        // Sorts the keys so the output does not depend on map order, for example {b=2, a=1}
        // becomes "a=1&b=2".
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            builder.append(key).append('=').append(params.get(key));
            builder.append("&");
        }
        // Removes the trailing '&'; an empty map gives "".
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    /**
     * Static so a result can be reported without holding the instance; with no instance or no
     * pending callback it does nothing.
     */
    public static void notifyResult(boolean success) {
        if (instance != null && instance.callback != null) {
            if (success) {
                instance.callback.onPaySuccess();
            } else {
                instance.callback.onPayError("微信支付失败");
            }
            // Clearing the callback makes any later call a no-op until another sendPayRequest.
            instance.callback = null;
        }
    }

    @Override
    public void payDirect(Activity activity, String payCode, PayCallback callback) {
    }
}
