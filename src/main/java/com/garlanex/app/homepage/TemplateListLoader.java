/*
 * Pages through a template list whose URL, parameters and page number come from the
 * PagedListLoader base class. Each response is parsed as a BaseListDataModel of TemplateModel.
 * refresh resets the page to 0 and hands the data to onLoadData. loadMore advances the page first,
 * rolls it back when no list arrives, then hands the data to onLoadMoreData. Both pass results
 * through transform and clear each item's sales display when the URL contains "/app/".
 */
package com.garlanex.app.homepage;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class TemplateListLoader extends PagedListLoader<TemplateModel> {
    static String[] SORT_TYPES = {"hot", "latest", "free"};
    /**
     * Built once in the constructor and reused by every request.
     */
    private Type resultType;

    public TemplateListLoader(PagedCallback<TemplateModel> callback, Map<String, String> params) {
        super(callback);
        if (params != null) {
            // The caller's entries are copied into the base class map, so later changes to the
            // caller's map are not seen. Null adds nothing.
            getParams().putAll(params);
        }
        resultType = new TypeToken<BaseListDataModel<TemplateModel>>() {
        }.getType();
    }

    /**
     * Returns its input unchanged by default. It is called with null when the response is null, so
     * an override must accept null.
     */
    protected List<TemplateModel> transform(List<TemplateModel> origin) {
        return origin;
    }

    @Override
    public void refresh() {
        // Reset before the URL is built from the current parameters.
        setPage(0);
        String temp = OkHttpUtil.buildTimestampedUrl(getUrl(), getParams());
        OkHttpUtil.getInstance().getList(resultType, temp, new ListCallback<TemplateModel>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<TemplateModel> mDs) {
                // Read when the response arrives; if the callback is null by then, the response is
                // dropped.
                PagedCallback<TemplateModel> callback = getCallback();
                if (callback != null) {
                    if (mDs != null && getUrl() != null && getUrl().contains("/app/")) {
                        List<TemplateModel> data = mDs.getData();
                        for (int i = 0; i < data.size(); i++) {
                            TemplateModel model = data.get(i);
                            model.setShowSales(null);
                        }
                    }
                    // A null response still calls onLoadData, passing null.
                    callback.onLoadData(transform(mDs != null ? mDs.getData() : null));

                    // Only callbacks that implement TotalCallback get the total, and a null
                    // response reports 0.
                    if (callback instanceof TotalCallback) {
                        ((TotalCallback) callback).getTotal(mDs != null ? mDs.getTotal() : 0);
                    }
                }
            }
        });
    }

    @Override
    public void loadMore() {
        Map<String, String> params = getParams();
        // The page is incremented before the request and is rolled back if it fails.
        final int page = getPage();
        setPage(page + 1);

        String temp = OkHttpUtil.buildTimestampedUrl(getUrl(), params);
        OkHttpUtil.getInstance().getList(resultType, temp, new ListCallback<TemplateModel>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<TemplateModel> mDs) {
                PagedCallback<TemplateModel> callback = getCallback();
                if (callback != null) {
                    if (mDs != null && getUrl() != null && getUrl().contains("/app/")) {
                        List<TemplateModel> data = mDs.getData();
                        for (int i = 0; i < data.size(); i++) {
                            TemplateModel model = data.get(i);
                            model.setShowSales(null);
                        }
                    }
                    // For example, page 2 becomes 3 for this request and goes back to 2 if the
                    // response or its list is null. An empty list keeps the new page, and
                    // onLoadMoreData is called either way.
                    if (mDs == null || mDs.getData() == null) setPage(page);
                    callback.onLoadMoreData(transform(mDs != null ? mDs.getData() : null));
                }
            }
        });
    }

    @Override
    public int getPageSize() {
        return 20;
    }
}
