/*
 * Pages through event templates with one parameter map holding page_number and per_page (12), and
 * reports to a TemplateListCallback. refresh and refreshWithRecommend reset page_number to 0;
 * loadMore advances it and restores it on failure. refreshWithRecommend falls back to the
 * recommended list from the same response when the first page is empty. loadRecommend fetches a
 * separate hot-template list. Each URL is built from the map as it stands at call time.
 */
package com.garlanex.app.homepage;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeTemplateRepository {

    public static class HomeTemplatePage {
        /**
         * Gson target for the data object: dataList holds the page's templates and recom the
         * recommended ones. The enclosing class reads both fields directly.
         */
        @SerializedName("dataList")
        private List<TemplateModel> dataList;

        @SerializedName("recom")
        private List<TemplateModel> recommendList;
    }

    // ------------------- data members ------------------- //
    private TemplateListCallback callback;
    /**
     * Values are strings because they go into the query; page_number is read back with
     * Integer.parseInt.
     */
    private Map<String,String> params;
    /**
     * Built once and shared by refresh, loadMore and refreshWithRecommend.
     */
    private Type type = new TypeToken<BaseDataModel<HomeTemplatePage>>(){}.getType();

    // ------------------- constructor ------------------- //
    public HomeTemplateRepository(TemplateListCallback callback){
        this.callback = callback;
        params = new HashMap<>();
        params.put("page_number","0");
        params.put("per_page","12");
    }

    // ------------------- public methods ------------------- //

    public void refresh(){
        // Resetting before building the URL means a refresh after several loadMore calls asks for
        // page 0 again, and the next loadMore asks for page 1.
        params.put("page_number","0");
        OkHttpUtil.getInstance().getJson(type, buildUrl(), new DataCallback<HomeTemplatePage>() {

            @Override
            public void onLoadSuccess(BaseDataModel<HomeTemplatePage> mD) {
                if (mD != null && mD.getData() != null){
                    HomeTemplatePage page = mD.getData();
                    // Only dataList is passed on; recom is ignored here.
                    callback.onRefresh(page.dataList);
                }else {
                    callback.onError();
                }
            }
        });
    }

    public void loadMore(){
        // The page is advanced before the request and is reverted on error: from "0" the
        // request asks for page 1.
        int pageNum = Integer.parseInt(params.get("page_number"));
        params.put("page_number",""+(pageNum+1));
        OkHttpUtil.getInstance().getJson(type, buildUrl(), new DataCallback<HomeTemplatePage>() {

            @Override
            public void onLoadSuccess(BaseDataModel<HomeTemplatePage> mD) {
                if (mD != null && mD.getData() != null){
                    HomeTemplatePage page = mD.getData();
                    callback.onLoadMore(page.dataList);
                }else {
                    // Restores the captured value; for example, a failed request for page 3 leaves
                    // page_number at "2".
                    params.put("page_number",""+pageNum);
                    callback.onError();
                }
            }
        });
    }

    public void refreshWithRecommend(){
        params.put("page_number","0");
        OkHttpUtil.getInstance().getJson(type, buildUrl(), new DataCallback<HomeTemplatePage>() {

            @Override
            public void onLoadSuccess(BaseDataModel<HomeTemplatePage> mD) {
                if (mD != null && mD.getData() != null){
                    HomeTemplatePage page = mD.getData();
                    // A non-empty first page goes to onRefresh. An empty one goes to
                    // onLoadRecommend with that empty list and the recom list from the same
                    // response.
                    if (page.dataList.size()>0){
                        callback.onRefresh(page.dataList);
                    }else {
                        callback.onLoadRecommend(page.dataList,page.recommendList);
                    }
                }else {
                    callback.onError();
                }
            }
        });
    }

    public void loadRecommend(){
        Type t = new TypeToken<BaseListDataModel<TemplateModel>>() {
        }.getType();
        // Uses the hot-template endpoint without the page map, so page_number is untouched.
        OkHttpUtil.getInstance().getList(t,ApiUrls.storeTemplatesHotUrl,new ListCallback<TemplateModel>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<TemplateModel> mDs) {
                // A null response produces no callback. Otherwise the first argument is null,
                // since this request has no page list.
                if (mDs != null){
                    callback.onLoadRecommend(null,mDs.getData());
                }
            }
        });
    }

    // ------------------- private methods ------------------- //
    private String buildUrl(){
        // Reads params at call time, so any page change made just before is included.
        return OkHttpUtil.buildTimestampedUrl(ApiUrls.eventTemplatesUrl, params);
    }
}
