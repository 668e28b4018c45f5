/*
 * Loads a paged list of templates for one topic id and reports results through the PagedCallback
 * held by PagedListLoader. refresh and loadMore share the base class parameter map. refresh resets
 * the page number to 0, while loadMore increments it before the request and restores the earlier
 * value when the response carries no data. Both paths clear each template's sales display field
 * before handing the list over, and both drop the result if the weakly held callback has already
 * been collected.
 */
package com.garlanex.app.homepage;

import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/*
     主题详情列表加载器
 */
public class CategoryTemplateLoader extends PagedListLoader<TemplateModel> {

    /**
     * Topic id substituted into the request URL by getUrl.
     */
    private long id;

    /**
     * Gson target type for a list response wrapping TemplateModel items, passed to getList on
     * every request.
     */
    private Type type;

    public CategoryTemplateLoader(PagedCallback<TemplateModel> callback, long id) {
        super(callback);
        // 数据ID
        this.id = id;
        // 数据转换的泛型对象
        this.type = new TypeToken<BaseListDataModel<TemplateModel>>() {}.getType();
    }

    @Override
    public String getUrl() {
        return ApiUrls.topicDetailUrl(id);
    }

    @Override
    public void refresh() {
        Map<String, String> params= getParams();  //这里的page_number的值在调用loadmore时累加,刷新时应该重置page_number为0
        // The map is shared with loadMore, so setting "0" here also makes the next loadMore
        // request page 1.
        params.put("page_number", "0");
        String url = OkHttpUtil.buildTimestampedUrl(getUrl(), params);
        OkHttpUtil.getInstance().getList(type, url, new ListCallback<TemplateModel>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<TemplateModel> result) {
                PagedCallback<TemplateModel> callback = getCallback();
                if (callback == null) return;
                if (result == null || result.getData() == null) {
                    callback.onLoadData(null);
                } else {
                    List<TemplateModel> list=result.getData();
                    for(int i=0;i<list.size();i++ ){  // 不显示销量
                        list.get(i).setShowSales(null);
                    }
                    callback.onLoadData(result.getData());
                }
            }
        });
    }

    @Override
    public void loadMore() {
        Map<String, String> params = getParams();
        //更新加载的页数
        final String page = params.get("page_number");
        // Example: a stored "2" becomes "3" before the URL is built, while page keeps "2" for the
        // rollback below.
        params.put("page_number", (Integer.parseInt(page) + 1) + "");
        String url = OkHttpUtil.buildTimestampedUrl(getUrl(), params);
        OkHttpUtil.getInstance().getList(type, url, new ListCallback<TemplateModel>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<TemplateModel> result) {
                PagedCallback<TemplateModel> callback = getCallback();
                if (callback == null) return;
                if (result == null || result.getData() == null) {
                    // Puts back the page captured before the increment, so a retry requests the
                    // same page again.
                    getParams().put("page_number", page);
                    callback.onLoadMoreData(null);
                } else {
                    List<TemplateModel> list=result.getData();
                    for(int i=0;i<list.size();i++ ){  // 不显示销量
                        list.get(i).setShowSales(null);
                    }
                    callback.onLoadMoreData(result.getData());
                }
            }
        });
    }

    /**
     * 每次请求模板数据时,加载的模板数量
     */
    @Override
    public int getPageSize(){
        // The base constructor calls this while filling per_page, so requests start with
        // per_page=20.
        return 20;
    }
}
