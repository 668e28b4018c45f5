/*
 * Loads a template's full data in two chained requests: first the template record by id, then the
 * JSON document at the record's jsonUrl, whose pdata field is copied into the model. A realPrice
 * set beforehand overrides the model's price, and only then is the model delivered. cancel clears
 * the callback and cancels the stored first-stage call.
 */
package com.garlanex.app.homepage;

import android.text.TextUtils;

import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.StringCallback;
import com.google.gson.reflect.TypeToken;
import okhttp3.Call;

import java.lang.reflect.Type;

import org.json.JSONObject;

/*
    模板详情加载器
*/
public class TemplateDetailLoader {

    public interface TemplateDataCallback{
        void getTemplateDataSuccess(TemplateModel model);
        void getTemplateDataError();
    }

    private TemplateDataCallback callback;

    private Call request;

    private Type type;

    /**
     * Applied only when non-empty; null or "" keep the price from the server.
     */
    private String realPrice;

    public TemplateDetailLoader(TemplateDataCallback callback) {
        this.type = new TypeToken<BaseDataModel<TemplateModel>>() {}.getType();
        this.callback = callback;
    }

    public void setRealPrice(String realPrice){
        this.realPrice=realPrice;
    }

    public  void loadDetail(String tid){
        // The id is appended directly to the URL path, with no query parameters.
        this.request = OkHttpUtil.getInstance().getJson(type, ApiUrls.templateDataUrl+tid,new DataCallback<TemplateModel>() {
            @Override
            public void onLoadSuccess(final BaseDataModel<TemplateModel> model) {
                // Any exception while starting the second request, such as a null model or data,
                // is logged and reported as an error.
                try {
                    OkHttpUtil.getInstance().getString(model.getData().getJsonUrl(), new StringCallback() {
                        @Override
                        public void onLoadSuccess(String data) {
                            try {
                                // The body goes through extractData before parsing, and a JSON
                                // parse failure falls into the catch below.
                                data = OkHttpUtil.extractData(data);
                                JSONObject result = new JSONObject(data);
                                // optString yields an empty string when pdata is absent instead of
                                // throwing.
                                model.getData().setPdata(result.optString("pdata"));
                                if(!TextUtils.isEmpty(realPrice)){
                                    model.getData().setRealPrice(realPrice);
                                }
                                callback.getTemplateDataSuccess(model.getData());
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.getTemplateDataError();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.getTemplateDataError();
                }
            }
        });
    }

    /**
     * The inner callbacks read this field when they fire, so a listener set here also receives the
     * result of a request already in flight.
     */
    public void setCallback(TemplateDataCallback callback) {
        this.callback = callback;
    }

    public void cancel(){
        this.callback = null;
        if (request != null) request.cancel();
    }
}
