/*
 * Fetches the current user's lease_fonts list as a TemplatePayList through the RemoteDataLoader
 * base. The request uses getUrl, and the reply is parsed into a BaseDataModel envelope.
 */
package com.garlanex.app.postereditor.mission;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.common.loader.RemoteDataLoader;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.util.model.BaseDataModel;

import java.lang.reflect.Type;

public class MemberFontMission extends RemoteDataLoader<TemplatePayList> {

    /**
     * The uid is read once, when the instance is constructed, so a later change of user needs a
     * new mission.
     */
    private String mUrl = ImageUrls.formatApiUrl("api/v1/users/%s/lease_fonts", UserSession.getCurrentUid());

    @Override protected Type getDataType() {
        //noinspection UnnecessaryLocalVariable
        return new TypeToken<BaseDataModel<TemplatePayList>>(){}.getType();
    }

    @Override protected String getUrl() {
        return mUrl;
    }

    @Override protected void notifyDataLoaded(BaseDataModel<TemplatePayList> detail) {
        super.notifyDataLoaded(detail);
    }
}
