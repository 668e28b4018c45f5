/*
 * Fetches a designer's shop statistics as a Statistics object in the same way: a type token for
 * parsing, the designer id placed into the URL template, and no extra headers.
 */
package com.garlanex.app.store.data.designer;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.store.model.Statistics;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.store.base.request.BaseDataMission;

import java.util.Map;

/**
 * 商铺统计信息
 */

public class StatisticsMission extends BaseDataMission<Statistics> {

    public StatisticsMission(String designerId, DataCallback<Statistics> callback) {
        super(new TypeToken<BaseDataModel<Statistics>>() {}.getType(), callback);

        // mUrl is already set when super returns; the designer id replaces its %s slot, so this
        // line has to follow the super call.
        mUrl = String.format(mUrl, designerId);
    }

    @Override
    protected String setUrl() {
        return ApiUrls.designerStatisticsUrl;
    }

    @Override
    protected void setHeader(Map map) {

    }

}
