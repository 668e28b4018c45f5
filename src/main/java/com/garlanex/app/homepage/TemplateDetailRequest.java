/*
 * Fetches purchase details for a template in one request, which Gson parses into a result holding
 * the template and the user's account data. The template id goes both into the URL path and into
 * the templateId query parameter. The parsed payload is passed to the callback, and only a null
 * wrapper counts as an error.
 */
package com.garlanex.app.homepage;

import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/*
    模板详情的附加数据加载器
 */
public class TemplateDetailRequest {

    public static class TemplateDetailResult {

        /**
         * Gson fills these fields from the JSON keys named in SerializedName, so the key strings
         * must match the server exactly.
         */
        @SerializedName(value = "user_detail")
        private UserDetail user;

        @SerializedName(value = "template_details")
        private TemplateModel template;

        public TemplateModel getTemplate() {
            return template;
        }

        public void setTemplate(TemplateModel template) {
            this.template = template;
        }

        public UserDetail getUser() {
            return user;
        }

        public void setUser(UserDetail user) {
            this.user = user;
        }
    }

    public static class UserDetail {

        /**
         * If the key is absent, balance keeps the float default 0.0.
         */
        @SerializedName(value = "acountBalance")// 后台这里字段只有一个字母之差!!!
        private float balance;

        public float getBalance() {
            return balance;
        }

        public void setBalance(float balance) {
            this.balance = balance;
        }
    }

    public interface TemplateDetailCallback {
        void onGetTemplateDetailSuccess(TemplateDetailResult result);
        void onGetTemplateDetailError();
    }

    private static final String TEMPLATE_ID_KEY = "templateId";

    private TemplateDetailCallback callback;

    /**
     * Kept across calls; each loadDetail overwrites templateId, so an earlier id is not resent.
     */
    private Map<String, String> params;

    private Type type;

    public TemplateDetailRequest(TemplateDetailCallback callback) {
        this.callback = callback;
        this.params = new HashMap<>();
        this.type = new TypeToken<BaseDataModel<TemplateDetailResult>>() {}.getType();
    }

    public void loadDetail(String templateId) {
        params.put(TEMPLATE_ID_KEY, templateId);
        String url = OkHttpUtil.buildTimestampedUrl(ApiUrls.buyTemplateDetailsUrl + templateId, params);

        OkHttpUtil.getInstance().getJson(type, url, new DataCallback<TemplateDetailResult>() {
            @Override
            public void onLoadSuccess(BaseDataModel<TemplateDetailResult> data) {
                if (data != null) {
                    // getData may still be null here; the callback receives whatever Gson
                    // produced.
                    callback.onGetTemplateDetailSuccess(data.getData());
                } else {
                    callback.onGetTemplateDetailError();
                }
            }
        });

    }
}
