/*
 * Fetches the purchase state of one template and reports it through TemplateStateCallback. The id
 * goes into both the URL path and a templateId query parameter.
 */
package com.garlanex.app.homepage;

import com.garlanex.app.model.homepage.store.TemplateState;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/*
    模板状态加载器
 */
public class TemplateStateLoader {

    public interface TemplateStateCallback {
        void onGetStateSuccess(TemplateState state);
        void onGetStateError();
    }

    private Type type;

    private TemplateStateCallback callback;

    /**
     * Reused between calls; each loadState overwrites templateId.
     */
    private HashMap<String, String> params;

    public TemplateStateLoader(TemplateStateCallback callback) {
        this.callback = callback;
        this.type = new TypeToken<BaseDataModel<TemplateState>>() {}.getType();
        this.params = new HashMap<>();
    }

    public void loadState(String templateId) {
        String path = ApiUrls.buyTemplateStatusUrl + templateId;
        params.put("templateId", templateId);
        path = OkHttpUtil.buildTimestampedUrl(path, params);

        OkHttpUtil.getInstance().getJson(type, path, new DataCallback<TemplateState>() {
            @Override
            public void onLoadSuccess(BaseDataModel<TemplateState> data) {
                // Only a null wrapper counts as failure. A wrapper with null data is passed on as
                // a success with a null state.
                if (data != null) {
                    callback.onGetStateSuccess(data.getData());
                } else {
                    callback.onGetStateError();
                }
            }
        });
    }
}
