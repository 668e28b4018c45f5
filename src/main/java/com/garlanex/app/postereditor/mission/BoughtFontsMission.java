/*
 * Fetches the current user's bought resources as a TemplatePayList through the RemoteDataLoader
 * base, which requests getUrl and parses the reply with the envelope type from getDataType.
 */
package com.garlanex.app.postereditor.mission;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.common.loader.RemoteDataLoader;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.util.model.BaseDataModel;

import java.lang.reflect.Type;

public class BoughtFontsMission extends RemoteDataLoader<TemplatePayList> {

    /**
     * The initializer runs once, when the instance is constructed, and reads the uid at that
     * moment. A mission built before the user changes keeps the old user's url.
     */
    private String mUrl = ImageUrls.formatApiUrl("api/v1/userTemplates/%s/resource", UserSession.getCurrentUid());

    @Override protected Type getDataType() {
        return new TypeToken<BaseDataModel<TemplatePayList>>(){}.getType();
    }

    @Override protected String getUrl() {
        return mUrl;
    }

    @Override protected void notifyDataLoaded(BaseDataModel<TemplatePayList> detail) {
        super.notifyDataLoaded(detail);
    }
}
