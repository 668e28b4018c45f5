/*
 * Fetches the common category list and, when it holds items, stores it in the design cache and
 * passes it to the registered callback. The callback is optional and read when the response
 * arrives, so it may be set or replaced until then.
 */
package com.garlanex.app.homepage;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.presenter.DesignCache;
import com.garlanex.app.presenter.DesignCacheImpl;
import com.garlanex.app.model.homepage.CommonCategoryModel;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import java.lang.reflect.Type;
import java.util.List;

public class CommonCategoryLoader {

    public interface CategoryCallback {
        void onCategoriesLoaded(List<CommonCategoryModel> categoryList);

        void onCategoriesFailed();
    }

    // ---------------- data members ----------------- //
    private DesignCache repository;
    /**
     * May be null; every use is null-checked, and without a callback a successful load still
     * writes the cache.
     */
    private CategoryCallback callback;

    // ---------------- constructor ----------------- //

    public CommonCategoryLoader() {
        // Every instance writes to its own DesignCacheImpl, created here.
        repository = new DesignCacheImpl();
    }

    // ---------------- public methods ----------------- //

    public void setCallback(CategoryCallback callback) {
        // Set before load() to be told of the result.
        this.callback = callback;
    }

    public void load() {
        Type t = new TypeToken<BaseListDataModel<CommonCategoryModel>>() {
        }.getType();

        OkHttpUtil.getInstance().getList(t, ApiUrls.commonCategoriesUrl, new ListCallback<CommonCategoryModel>() {

            @Override
            public void onLoadSuccess(BaseListDataModel.Result<CommonCategoryModel> mDs) {

                // A null response, a null list and an empty list all go to onCategoriesFailed. The cache is
                // written only when there is at least one item.
                if (mDs != null && mDs.getData() != null && mDs.getData().size() > 0) {

                    // The cache is written before the callback runs.
                    repository.setCommonCategories(mDs.getData());

                    if (callback != null) {
                        callback.onCategoriesLoaded(mDs.getData());
                    }
                } else {
                    if (callback != null) {
                        callback.onCategoriesFailed();
                    }
                }
            }
        });
    }
}
