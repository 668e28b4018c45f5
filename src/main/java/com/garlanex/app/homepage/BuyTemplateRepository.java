/*
 * Buys a template with the account balance. The constructor fixes the paytype parameter, and each
 * buyTemplate call adds the template id to the same map. It then posts that map, signed, to the
 * buy endpoint with the id also appended to the URL. The outcome goes to the BuyCallback given at
 * construction.
 */
package com.garlanex.app.homepage;

import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class BuyTemplateRepository {

    public interface BuyCallback{
        void onBuySuccess();
        void onBuyError();
    }

    private BuyCallback callback;
    /**
     * Shared by every buyTemplate call: templateId is overwritten each time, and paytype stays
     * balance.
     */
    private Map<String,String> params;

    private static final String PARAM_PAY_TYPE = "paytype";
    private static final String PAY_TYPE_BALANCE = "balance";

    // ------------------- constructor ------------------- //

    public BuyTemplateRepository(BuyCallback callback){
        this.callback = callback;
        params = new HashMap<>();
        params.put(PARAM_PAY_TYPE,PAY_TYPE_BALANCE);
    }

    // ------------------- public methods ------------------- //

    public void buyTemplate(String id){
        params.put("templateId",id);
        OkHttpUtil.buildAuthFormBody(params);
        OkHttpUtil.getInstance().postSignedJson(BaseDataModel.class, ApiUrls.buyTemplateUrl + id, params, new DataCallback() {
            @Override
            public void onLoadSuccess(BaseDataModel model) {
                // Any non-null response counts as success; the envelope's code is not read here.
                if (model != null) {
                    callback.onBuySuccess();
                }else {
                    callback.onBuyError();
                }
            }
        });
    }
}
