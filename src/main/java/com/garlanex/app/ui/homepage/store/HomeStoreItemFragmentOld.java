/*
 * The same single-label template page, except that getUrl returns ApiUrls.storeTemplatesUrl, so
 * the loader built in init gets that address instead of null.
 */
package com.garlanex.app.ui.homepage.store;

import android.support.annotation.Nullable;

import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.util.network.ApiUrls;

/**
 * 首页使用条按钮 模板 。
 */
public class HomeStoreItemFragmentOld extends HomeStoreItemFragment {


    @Nullable
    @Override
    protected String getUrl() {
        // Read once, in init, when the loader is built.
        return ApiUrls.storeTemplatesUrl;
    }

    public HomeStoreItemFragmentOld() {

    }

    /**
     * Hides the inherited newInstance, which would build a plain HomeStoreItemFragment.
     */
    public static HomeStoreItemFragmentOld newInstance(LabelModel label) {
        HomeStoreItemFragmentOld fragment = new HomeStoreItemFragmentOld();
        fragment.setLabel(label);
        return fragment;
    }
}
