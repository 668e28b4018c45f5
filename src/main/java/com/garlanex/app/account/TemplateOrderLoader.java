/*
 * Creates a purchase order for a template. createOrder posts the ALIPAY pay type and template id
 * as signed JSON to ApiUrls.payBuyTemplateUrl plus the id, then reads the order string out of an
 * OrderModel. The static queryTemplate posts the same fields with a pay type chosen by the caller
 * to the same URL, returns the OkHttp Call and passes the data on as a string. Both report to a
 * TemplateOrderListener: the order on success, onError when no model came back.
 */
package com.garlanex.app.account;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.own.OrderModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import okhttp3.Call;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The template order loader.
 */
public class TemplateOrderLoader {

    private static final String TEMPLATE_ID_KEY = "templateId";
    private static final String PAY_TYPE_KEY = "paytype";

    /**
     * Pay type values a caller can pass to queryTemplate; createOrder always sends ALIPAY.
     */
    public static final String ALIPAY = "alipay";
    public static final String WECHAT_PAY = "wechatpay";

    private TemplateOrderListener listener;
    /**
     * Reused across createOrder calls; each call overwrites paytype and templateId.
     */
    private Map<String, String> params;

    public TemplateOrderLoader(TemplateOrderListener listener) {
        this.listener = listener;
        params = new HashMap<>();
    }

    public interface TemplateOrderListener {
        void onOrderTemplateSuccess(String order);
        void onError();
    }

    public void createOrder(String templateId) {
        params.put(PAY_TYPE_KEY, ALIPAY);
        params.put(TEMPLATE_ID_KEY, templateId);
        OkHttpUtil.buildAuthFormBody(params);

        Type type = new TypeToken<BaseDataModel<OrderModel> >(){}.getType();

        // The template id goes both into the URL path and into the body under templateId.
        OkHttpUtil.getInstance().postSignedJson(type, ApiUrls.payBuyTemplateUrl + templateId, params,
                new DataCallback<OrderModel>() {
            @Override
            public void onLoadSuccess(BaseDataModel<OrderModel> model) {
                // Only a null model leads to onError; otherwise the data's order string goes to
                // the listener.
                if (model != null) {
                    listener.onOrderTemplateSuccess(model.getData().getmOrder());
                } else {
                    listener.onError();
                }
            }
        });
    }

    /**
     * Requests a template order with the given pay type.
     * @param templateId the template id
     * @param type  the pay type
     * @param listener the listener
     */
    public static Call queryTemplate(String templateId, String type,
                                final TemplateOrderListener listener) {
        // The map is local to each call, so queries share no state, and the returned Call lets a
        // caller cancel the request.
        Map<String, String> params = new HashMap<>();
        params.put(PAY_TYPE_KEY, type);
        params.put(TEMPLATE_ID_KEY, templateId);
        new TypeToken<BaseDataModel<String>>(){}.getType();
        // the request is sent without a response type
        return OkHttpUtil.getInstance().postSignedJson(null, ApiUrls.payBuyTemplateUrl + templateId, params,
                new DataCallback<String>() {
            @Override
            public void onLoadSuccess(BaseDataModel<String> model) {
                if (model != null) {
                    listener.onOrderTemplateSuccess(model.getData());
                } else {
                    listener.onError();
                }
            }
        });
    }

}
