/*
 * Fetches the tag categories and splits the result into function labels and industry labels. Both
 * are stored in the label cache and then passed to the LabelCallback given at construction. A null
 * envelope goes to getLabelError, and so does any exception raised while reading the result.
 */
package com.garlanex.app.homepage;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.presenter.LabelCache;
import com.garlanex.app.presenter.LabelCacheImpl;
import com.garlanex.app.model.homepage.GetLableResult;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import java.lang.reflect.Type;
import java.util.List;

public class LabelRepository {
    public interface LabelCallback {
        void getLabelError();

        void getLabelSuccess(List<LabelModel> secondaryLabels, List<LabelModel> labels);
    }

    private LabelCallback callback;
    private LabelCache labelCache;

    // ---------------- constructor ----------------- //
    public LabelRepository(LabelCallback callback){
        this.callback = callback;
        labelCache = new LabelCacheImpl();
    }

    // ---------------- public methods ----------------- //

    public void fetchLabels(){
        Type type = new TypeToken<BaseDataModel<GetLableResult>>() {
        }.getType();

        OkHttpUtil.getInstance().getJson(type, ApiUrls.tagCategoriesUrl, new DataCallback<GetLableResult>() {

            @Override
            public void onLoadSuccess(BaseDataModel<GetLableResult> mDs) {
                if (mDs == null) {
                    callback.getLabelError();
                } else {
                    try {
                        // A response without data fails here with a NullPointerException, which
                        // the catch turns into getLabelError. The response code itself is not
                        // checked.
                        List<LabelModel> labels = mDs.getData().getFunctionLabels();
                        List<LabelModel> secondaryLabels = mDs.getData().getIndustryLabels();
                        if (labelCache == null) labelCache = new LabelCacheImpl();
                        // Both lists go to the cache as they arrive, before the callback runs.
                        labelCache.setLabels(labels);
                        labelCache.setSecondaryLabels(secondaryLabels);

                        if (callback != null) {
                            // The order is industry labels first as secondary, then function
                            // labels.
                            callback.getLabelSuccess(secondaryLabels, labels);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Exceptions thrown by getLabelSuccess itself also end here, so a failing
                        // callback is followed by getLabelError.
                        if (callback != null) callback.getLabelError();
                    }
                }
            }
        });
    }

}
