/*
 * Asks the server to update a template: updateTemplate posts the template id as signed JSON to
 * ApiUrls.updateTemplateUrl, then calls the UpdateListener's updateSuccess for any parsed reply or
 * updateError when none came back.
 */
package com.garlanex.app.account;

import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import java.util.HashMap;
import java.util.Map;

/******************************************************
 * The template's updater.
 ******************************************************/
public class TemplateUpdater {
    private static final String TEMPLATE_ID_KEY = "templateId";

    private UpdateListener listener;
    /**
     * Created once per instance and shared by all updateTemplate calls; each call overwrites the
     * templateId entry.
     */
    private Map<String, String> params;

    public TemplateUpdater(UpdateListener listener) {
        this.listener = listener;
        params = new HashMap<>();
    }

    public interface UpdateListener {
        void updateSuccess();
        void updateError();
    }

    public void updateTemplate(String templateId) {
        params.put(TEMPLATE_ID_KEY, templateId);
        OkHttpUtil.getInstance().postSignedJson(BaseDataModel.class, ApiUrls.updateTemplateUrl, params,
                            new DataCallback(){
                                @Override
                                public void onLoadSuccess(BaseDataModel o) {
                                    // Success only means a BaseDataModel was parsed; nothing
                                    // inside it is checked.
                                    if (o != null) {
                                        listener.updateSuccess();
                                    } else {
                                        listener.updateError();
                                    }

                                }
                            });
    }


}
