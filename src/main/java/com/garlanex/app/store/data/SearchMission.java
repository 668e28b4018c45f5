/*
 * Runs paged keyword searches against the store templates endpoint and passes parsed TemplateModel
 * lists to a SearchCallback. search(), loadMore() and loadPage() share one params map, so each
 * call keeps the keys set by earlier calls and overwrites only its own. search() must run first to
 * put words and per_page into that map. detach() clears the callback so that responses arriving
 * later produce no calls.
 */
package com.garlanex.app.store.data;

import android.text.TextUtils;

import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.StringCallback;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMission {

    public static final int PAGE_SIZE = 20;
    private static final String TAG = "SearchListMission";

    private String url;
    private String words;// 搜索的关键字

    private SearchCallback callback;
    private Map<String, String> params;
    private int pageNumber;
    private String type;

    public SearchMission(final SearchCallback callback) {
        this.callback = callback;
        url = ApiUrls.storeTemplatesApiUrl;
        pageNumber = 0;

        params = new HashMap<>();
    }

    /**
     * 执行一次新的搜索
     */
    public void search(final String words, final String type) {
        // Null or empty words return at once, without changing state or notifying the callback.
        if (TextUtils.isEmpty(words))
            return;

        this.words = words;
        pageNumber = 0;

        params.put("words", words);
        params.put("page_number", pageNumber + "");
        params.put("per_page", PAGE_SIZE + "");
        // An empty type leaves any earlier "type" entry and this.type in place, so the request is
        // still filtered by the previous type. onSearched, however, receives the argument as
        // passed.
        if (!TextUtils.isEmpty(type)) {
            this.type = type;
            params.put("type", type);
        }


        String requestUrl = OkHttpUtil.buildUrl(url, params);
        OkHttpUtil.getInstance().getString(requestUrl, new StringCallback() {
            @Override
            public void onLoadSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // "total" is read from the parsed data object and handed on as a string. The
                    // template list is parsed separately from the same response text.
                    com.google.gson.JsonElement totalElement = GsonUtils.parseData(result).get("total");
                    List<TemplateModel> models = GsonUtils.parseNestedDataList(result, TemplateModel[].class);
                    if (callback != null)
                        callback.onSearched(models, totalElement.getAsString(), type);
                } else if (callback != null) {
                    callback.onError("搜索失败");
                }
            }
        });
    }

    public void loadMore() {
        // The page advances before the request, and an empty response steps it back. For example,
        // a failed request for page 2 returns pageNumber to 1, so the next call asks for 2 again.
        pageNumber++;
        params.put("page_number", pageNumber + "");
        String requestUrl = OkHttpUtil.buildUrl(url, params);
        OkHttpUtil.getInstance().getString(requestUrl, new StringCallback() {
            @Override
            public void onLoadSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Logger.d(TAG, result);
                    if (callback != null) {
                        List<TemplateModel> models = GsonUtils.parseNestedDataList(result, TemplateModel[].class);
                        // Here type is the field stored by the last search() with a non-empty
                        // type, not a parameter.
                        callback.onMore(models, type);
                    }
                } else {
                    if (callback != null)
                        callback.onError("搜索失败");
                    pageNumber--;
                }
            }
        });
    }

    /**
     * 分页搜索
     */
    public void loadPage(final String type, int page) {
        // Unlike loadMore(), this writes page and type straight into the shared params without
        // updating pageNumber or this.type. An empty response still decrements pageNumber.
        params.put("type", type);
        params.put("page_number", page + "");
        String requestUrl = OkHttpUtil.buildUrl(url, params);
        OkHttpUtil.getInstance().getString(requestUrl, new StringCallback() {
            @Override
            public void onLoadSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Logger.d(TAG, result);
                    if (callback != null) {
                        List<TemplateModel> models = GsonUtils.parseNestedDataList(result, TemplateModel[].class);
                        callback.onMore(models, type);
                    }
                } else {
                    if (callback != null)
                        callback.onError("搜索失败");
                    pageNumber--;
                }
            }
        });
    }

    public void detach() {
        this.callback = null;
    }

    public interface SearchCallback {

        void onError(String message);

        void onSearched(List<TemplateModel> models, String total, String searchType);

        void onMore(List<TemplateModel> models, String searchType);
    }

}
