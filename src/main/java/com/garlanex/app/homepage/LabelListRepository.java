/*
 * Fetches the industry tag list and reports it to a LabelListCallback as the secondary labels. It
 * pairs them with a primary list that is always empty. A null response goes to getLabelError; the
 * response code is not checked, so any non-null envelope goes to getLabelSuccess.
 */
package com.garlanex.app.homepage;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.presenter.LabelCache;
import com.garlanex.app.presenter.LabelCacheImpl;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LabelListRepository {

    public interface LabelListCallback {
        void getLabelError();

        void getLabelSuccess(List<LabelModel> secondaryLabels, List<LabelModel> labels);
    }

    private LabelListCallback callback;
    private LabelCache labelCache;

    // ---------------- constructor ----------------- //
    public LabelListRepository(LabelListCallback callback){
        this.callback = callback;
        labelCache = new LabelCacheImpl();
    }

    // ---------------- public methods ----------------- //

    public void fetchIndustryLabels() {
        // The data is parsed straight into a list of LabelModel, with no wrapper object.
        Type t = new TypeToken<BaseDataModel<List<LabelModel>>>() {
        }.getType();

        OkHttpUtil.getInstance().getJson(t, ApiUrls.storeTagsUrl, new DataCallback<List<LabelModel>>() {

            @Override
            public void onLoadSuccess(BaseDataModel<List<LabelModel>> mDs) {
                if (mDs == null) {
                    callback.getLabelError();
                } else {
                    try {
                        // A fresh empty list on every call; nothing here adds to it.
                        List<LabelModel> labels = new ArrayList<>();
                        List<LabelModel> secondaryLabels = mDs.getData();
                        // Null data becomes an empty list, so getLabelSuccess never receives null
                        // for the secondary labels.
                        if (secondaryLabels == null) secondaryLabels = new ArrayList<>();
                        if (labelCache == null) labelCache = new LabelCacheImpl();
                        // With no callback, a successful response is dropped.
                        if (callback != null) {
                            callback.getLabelSuccess(secondaryLabels, labels);
                        }
                    } catch (Exception e) {
                        // Exceptions thrown inside getLabelSuccess also land here, and
                        // getLabelError then follows.
                        e.printStackTrace();
                        if (callback != null) callback.getLabelError();
                    }
                }
            }
        });
    }

}
