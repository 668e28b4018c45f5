/*
 * Loads one category's templates page by page on top of PagedListLoader, driving its url, params
 * and page through setUrl(), setPage() and getParams(). refresh() requests the page given at
 * construction and reports through onLoadData(). loadMore() advances one page and reports through
 * onLoadMoreData(). For both, null stands for an empty response. cancelLoad() makes getCallback()
 * return null, so responses that arrive afterwards are dropped.
 */
package com.garlanex.app.store.data;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.homepage.PagedListLoader;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.StringCallback;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.log.Logger;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class TemplateListMission2 extends PagedListLoader<TemplateModel> {
    private static final String TAG = "TemplateListMission";

    /**
     * 模板数据的类型
     */
    private Type resultType;

    /**
     * 分类 id
     */
    private String category;

    /**
     * The start page that refresh() returns to. The one-argument constructor leaves it at 0 and
     * category at null.
     */
    private int page;

    /**
     * Only ever set to true, so once cancelLoad() runs this instance delivers no further results.
     */
    private boolean cancelled;

    public TemplateListMission2(final PagedListLoader.PagedCallback<TemplateModel> callback, final String category, int page) {
        super(callback);

        this.page = page;
        setPage(page);
        this.category = category;
        resultType = new TypeToken<List<TemplateModel>>() {
        }.getType();
    }

    public TemplateListMission2(final PagedListLoader.PagedCallback<TemplateModel> callback) {
        super(callback);

        resultType = new TypeToken<List<TemplateModel>>() {
        }.getType();
    }

    @Override
    public void refresh() {
        // The URL is rebuilt from category on every call, so setCategory() takes effect at the
        // next refresh() or loadMore().
        setUrl(ApiUrls.templateSetsUrl + "/" + category);
        // Resets the loader to the start page. For example, if loadMore() moved it from 2 to 4,
        // refresh() asks for page 2 again.
        setPage(page);
        String requestUrl = OkHttpUtil.buildUrl(getUrl(), getParams());
        OkHttpUtil.getInstance().getString(requestUrl, new StringCallback() {
            @Override
            public void onLoadSuccess(String result) {
                Logger.d(TAG, "Load result : " + result);

                if (!TextUtils.isEmpty(result)) {
                    List<TemplateModel> models = GsonUtils.parseNestedDataList(result, TemplateModel[].class);

                    if (getCallback() != null) {
                        getCallback().onLoadData(models);
                    }
                } else {
                    if (getCallback() != null) {
                        // An empty response reaches the callback as null, not as an empty list.
                        getCallback().onLoadData(null);
                    }
                }
            }
        });
    }

    @Override
    public void loadMore() {
        setUrl(ApiUrls.templateSetsUrl + "/" + category);
        Map<String, String> params = getParams();
        // Each call moves one page past the current one, e.g. from 3 to 4. An empty result steps
        // back.
        final int page = getPage();
        setPage(page + 1);
        String requestUrl = OkHttpUtil.buildUrl(getUrl(), params);
        OkHttpUtil.getInstance().getString(requestUrl, new StringCallback() {
            @Override
            public void onLoadSuccess(String result) {
                Logger.d(TAG, "Load More Result : " + result);

                if (!TextUtils.isEmpty(result)) {
                    List<TemplateModel> models = GsonUtils.parseNestedDataList(result, TemplateModel[].class);

                    if (getCallback() != null) {
                        getCallback().onLoadMoreData(models);
                    }
                } else {
                    setPage(page);
                    if (getCallback() != null) {
                        getCallback().onLoadMoreData(null);
                    }
                }
            }
        });
    }

    /**
     * Drops the results of requests already sent: once cancelled, getCallback() gives null.
     */
    public void cancelLoad() {
        cancelled = true;
    }

    @Override
    public PagedListLoader.PagedCallback<TemplateModel> getCallback() {
        return cancelled ? null : super.getCallback();
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return this.category;
    }
}
