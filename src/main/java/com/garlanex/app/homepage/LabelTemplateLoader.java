/*
 * Loads pages of templates filtered by a label: by category id when the label has no alias,
 * otherwise by its alias sent as tags. loadTemplates, refresh and loadMore share one parameter map
 * and one stored Call. Each rebuilds the filter parameter from the current label, cancels a
 * pending request and starts a new one. The page number lives in the map as a string: refresh
 * resets it to 0, loadMore increments it and restores it on empty responses. For category results,
 * every template's sales display field is cleared before delivery.
 */
package com.garlanex.app.homepage;

import android.text.TextUtils;

import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.google.gson.reflect.TypeToken;
import okhttp3.Call;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
    标签模版列表加载器
 */
public class LabelTemplateLoader {
    /**
     * Query key that carries the label alias.
     */
    public static final String TAGS = "tags";

    public interface LabelTemplateCallback {
        void onLoadData(List<TemplateModel> data);
        void onLoadMoreData(List<TemplateModel> data);
        void onRefreshData(List<TemplateModel> data);
    }

    private LabelModel label;

    private LabelTemplateCallback callback;

    private Map<String, String> params;

    /**
     * Default endpoint; the constructor replaces it when given a non-empty url.
     */
    private String baseUrl = ApiUrls.storeTemplatesV2Url;

    /**
     * Most recent request, kept so the next load call can cancel it.
     */
    private Call request;

    private Type type;

    public LabelTemplateLoader(LabelModel label, LabelTemplateCallback callback, String url) {
        this.callback = callback;
        // A null or empty url keeps the default endpoint.
        if (!TextUtils.isEmpty(url)) baseUrl = url;
        this.label = label;
        this.params = new HashMap<>();
        this.params.put("page_number", "0");
        // per_page is fixed here from getPageSize and is not changed later.
        this.params.put("per_page", "" + getPageSize());
        this.type = new TypeToken<BaseListDataModel<TemplateModel>>() {}.getType();
    }

    /**
     * Removes both filter keys, so switching between an alias label and a category label never
     * sends cateId and tags together; the next load call adds the right one back. page_number is
     * left as it is.
     */
    public void setLabel(LabelModel label) {
        this.label = label;
        params.remove("cateId");
        params.remove(TAGS);
    }

    /**
     * Sends whatever page_number the map holds. The constructor sets it to 0, and only refresh and
     * loadMore change it.
     */
    public void loadTemplates(String tags) {
        if (label == null) return;
        if (TextUtils.isEmpty(label.getAlias())) {
            params.put("cateId", label.getId());
        } else {
            params.put(TAGS, label.getAlias());
        }

        String url = OkHttpUtil.buildTimestampedUrl(baseUrl, params);
        // Stops a still-running earlier request from this loader before the new one starts.
        if (request != null && !request.isCanceled()) request.cancel();
        request = OkHttpUtil.getInstance().getList(type, url, new ListCallback<TemplateModel>() {

            @Override
            public void onLoadSuccess(BaseListDataModel.Result<TemplateModel> data) {
                if (data != null && data.getData() != null) {
                    // The alias is read when the response arrives, so a setLabel call in between
                    // decides which branch runs.
                    if(TextUtils.isEmpty(label.getAlias())){
                        List<TemplateModel> list=data.getData();
                        for(int i=0;i<list.size();i++ ){
                            list.get(i).setShowSales(null);
                        }
                        callback.onLoadData(data.getData());
                    }else{
                        callback.onLoadData(data.getData());
                    }
                } else {
                    callback.onLoadData(null);
                }
            }
        });
    }

    public void refresh() {
        if (label == null) return;
        if (TextUtils.isEmpty(label.getAlias())) {
            params.put("cateId", label.getId());
        } else {
            params.put(TAGS, label.getAlias());
        }
        // Resets paging so a following loadMore asks for page 1.
        params.put("page_number", "0");

        String url = OkHttpUtil.buildTimestampedUrl(baseUrl, params);
        if (request != null && !request.isCanceled()) request.cancel();
        request = OkHttpUtil.getInstance().getList(type, url, new ListCallback<TemplateModel>() {

            @Override
            public void onLoadSuccess(BaseListDataModel.Result<TemplateModel> data) {
                if (data != null && data.getData() != null) {
                    if(TextUtils.isEmpty(label.getAlias())){
                        List<TemplateModel> list=data.getData();
                        for(int i=0;i<list.size();i++ ){
                            list.get(i).setShowSales(null);
                        }
                        callback.onRefreshData(data.getData());
                    }else{
                        callback.onRefreshData(data.getData());
                    }
                } else {
                    callback.onRefreshData(null);
                }
            }
        });
    }

    public void loadMore() {
        if (label == null) return;
        if (TextUtils.isEmpty(label.getAlias())) {
            params.put("cateId", label.getId());
        } else {
            params.put(TAGS, label.getAlias());
        }

        // Example: "3" becomes "4", and page keeps 3 so an empty response can restore it.
        int page = Integer.parseInt(params.get("page_number"));
        params.put("page_number", "" + (page + 1));

        String url = OkHttpUtil.buildTimestampedUrl(baseUrl, params);
        if (request != null && !request.isCanceled()) request.cancel();
        request = OkHttpUtil.getInstance().getList(type, url, new ListCallback<TemplateModel>() {

            @Override
            public void onLoadSuccess(BaseListDataModel.Result<TemplateModel> data) {
                if (data != null && data.getData() != null) {
                    if(TextUtils.isEmpty(label.getAlias())){
                        List<TemplateModel> list=data.getData();
                        for(int i=0;i<list.size();i++ ){
                            list.get(i).setShowSales(null);
                        }
                        callback.onLoadMoreData(data.getData());
                    }else{
                        callback.onLoadMoreData(data.getData());
                    }
                } else {
                    callback.onLoadMoreData(null);
                    // Rolled back after the callback returns, so a retry requests the same page
                    // again.
                    params.put("page_number", "" + page);
                }
            }
        });
    }

    /**
     * Called from the constructor to fill per_page.
     */
    public int getPageSize(){
        return 20;
    }
}
