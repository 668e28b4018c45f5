package com.garlanex.app.presenter2;

import com.garlanex.app.account.RegionRequest;
import com.garlanex.app.util.activity.DataCallback;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;

/**
 * Saves the chosen "province-city" on the server, then hands it to the activity's setData.
 */
public class CityChoosePresenter extends BaseListPresenter {

    private String city;

    public CityChoosePresenter(MakaCommonActivity activity) {
        super(activity);
    }

    public void chooseCity(String city) {
        this.city = city;
        new RegionRequest(this).loadRegions(city);
    }

    /**
     * The request carries no task, so the answer is delivered here rather than by method name.
     */
    @Override
    public Object parseData(Object obj, DataTask task) {
        if (listActivity != null) {
            ((DataCallback) listActivity).setData(city);
        }
        return null;
    }
}
