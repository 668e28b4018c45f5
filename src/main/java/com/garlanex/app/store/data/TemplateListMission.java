/*
 * Loads the templates of one shelf group in pages, on top of TemplateListMission2, which holds the
 * page, params, URL and callback. Both refresh and loadMore format the shelf URL with the current
 * groupId on every call, so a setCategory change applies to the next request. refresh reports to
 * onLoadData and loadMore to onLoadMoreData.
 */
package com.garlanex.app.store.data;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.homepage.PagedListLoader;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 获取模板列表数据
 */
public class TemplateListMission extends TemplateListMission2 {
    private static final String TAG = "TemplateListMission";
    /**
     * Shelf group id, also exposed as the category. It stays null with the first constructor until
     * setCategory is called, and in that case the URL gets the text "null".
     */
    private String groupId;

    private Type type;

    public TemplateListMission(PagedListLoader.PagedCallback<TemplateModel> callback) {
        super(callback);
        type = new TypeToken<List<TemplateModel>>() {}.getType();
    }


    public TemplateListMission(PagedListLoader.PagedCallback<TemplateModel> callback, String groupId, int page) {
        super(callback);
        setPage(page);
        this.groupId = groupId;
        type = new TypeToken<List<TemplateModel>>() {}.getType();
    }


    @Override
    public void refresh() {
        // Rebuilt on each call so that the inherited URL follows groupId.
        setUrl(String.format(ApiUrls.shelfUrl, groupId));
        String u = OkHttpUtil.buildUrl(getUrl(), getParams());

        // Parses the list envelope; this local type is separate from the type field.
        Type type = new TypeToken<BaseListDataModel<TemplateModel>>() {
        }.getType();
        OkHttpUtil.getInstance().getList(type, u, new ListCallback<TemplateModel>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<TemplateModel> result) {
                // A result with null data, or a cancelled load, produces no callback.
                if (result != null && result.getData() != null && getCallback() != null) {
                    getCallback().onLoadData(result.getData());
                }
            }
        });
    }

    @Override
    public void loadMore() {
        setUrl(String.format(ApiUrls.shelfUrl, groupId));
        Map<String, String> params = getParams();
        // Advances the inherited page counter by one before the request URL is built.
        setPage(getPage() + 1);

        String u = OkHttpUtil.buildUrl(getUrl(), params);

        Type type = new TypeToken<BaseListDataModel<TemplateModel>>() {
        }.getType();
        OkHttpUtil.getInstance().getList(type, u, new ListCallback<TemplateModel>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<TemplateModel> result) {
                // A null result is forwarded as null. A result with null data, or a cancelled
                // load, gets no callback.
                if (getCallback() == null) {
                    return;
                } else if (result == null) {
                    getCallback().onLoadMoreData(null);
                } else if (result.getData() != null) {
                    getCallback().onLoadMoreData(result.getData());
                }
            }
        });
    }


    @Override
    public void setCategory(String category) {
        // Takes effect on the next refresh or loadMore, since both rebuild the URL from groupId.
        this.groupId = category;
    }

    @Override
    public String getCategory() {
        return groupId;
    }

}
