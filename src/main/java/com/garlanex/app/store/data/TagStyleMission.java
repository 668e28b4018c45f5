/*
 * Fetches the list of tag styles from the store tags endpoint through BaseDataMission. The
 * response is parsed as a BaseDataModel wrapping List<TagStyleModel>, and nothing is added to the
 * header map.
 */
package com.garlanex.app.store.data;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.model.TagStyleModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.model.BaseDataModel;

import java.util.List;
import java.util.Map;

public class TagStyleMission extends BaseDataMission<List<TagStyleModel>> {

    public TagStyleMission(BaseDataMission.DataCallback<List<TagStyleModel>> callback) {
        super(new TypeToken<BaseDataModel<List<TagStyleModel>>>() {
        }.getType(), callback);
    }

    @Override
    protected String setUrl() {
        return ApiUrls.storeTagsApiUrl;
    }

    @Override
    protected void setHeader(Map<String, String> header) {
    }
}
