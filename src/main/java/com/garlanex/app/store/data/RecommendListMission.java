/*
 * Loads recommended templates page by page, numbered from 0, with PAGE_SIZE items per page.
 * loadFirstPage resets the page and sets per_page, and loadPage either moves to the next page or
 * jumps to a given one. Both reuse the same params map, so per_page and the last non-empty type
 * carry over between calls. Results go to onLoaded or onMoreLoaded until release clears the
 * callback.
 */
package com.garlanex.app.store.data;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐页数据请求
 */
public class RecommendListMission {
    private static final String TAG = "RecommendListMission";
    public static final String APP_NAME = "exampleapp";
    public static final String TYPE_POSTER = "poster";
    public static final int PAGE_SIZE = 20;

    /**
     * Set to null by release; every use checks for null, so replies that arrive after release are
     * dropped.
     */
    private RecommendCallback callback;
    private String url;
    private Map<String, String> params;
    /**
     * Parse type for the list envelope; the load methods have a String parameter of the same name,
     * hence the this.type references.
     */
    private Type type;

    private int pageNumber = 0;

    public RecommendListMission(RecommendCallback callback) {
        this.callback = callback;
        this.url = ApiUrls.recommendedTemplatesApiUrl;
        this.params = new HashMap<>();

        type = new TypeToken<BaseListDataModel<TemplateModel>>() {
        }.getType();
    }

    public void loadFirstPage(String type) {
        pageNumber = 0;
        // An empty or null type leaves in params any type set by an earlier call.
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }

        params.put("page_number", pageNumber + "");
        params.put("per_page", PAGE_SIZE + "");

        String u = OkHttpUtil.buildUrl(url, params);
        OkHttpUtil.getInstance().getList(this.type, u, new ListCallback<TemplateModel>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<TemplateModel> result) {
                // A null result produces no callback at all, while null data reports onError.
                if (result != null) {
                    List<TemplateModel> data = result.getData();
                    if (data != null) {
                        if (callback != null) {
                            callback.onLoaded(data, type);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError("推荐数据获取失败");
                        }
                    }
                }
            }
        });
    }

    public void loadPage(String type, int page) {
        // A negative page means the next page, and any other value jumps to that page; e.g. from
        // pageNumber 1, loadPage(t, -1) requests page 2 and loadPage(t, 5) requests page 5.
        if (page < 0) {
            pageNumber++;
        } else {
            pageNumber = page;
        }

        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        params.put("page_number", pageNumber + "");

        String u = OkHttpUtil.buildUrl(url, params);
        OkHttpUtil.getInstance().getList(this.type, u, new ListCallback<TemplateModel>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<TemplateModel> result) {
                if (result != null) {
                    List<TemplateModel> data = result.getData();
                    if (data != null) {
                        if (callback != null) {
                            callback.onMoreLoaded(data, type);
                        }
                    } else {
                        // A failure subtracts one from the current number, which restores the
                        // previous page after an advance; e.g. after a failed request for page 2,
                        // the next loadPage(t, -1) asks for page 2 again.
                        pageNumber--;
                        if (callback != null) {
                            callback.onError("推荐数据获取失败");
                        }
                    }
                } else {
                    pageNumber--;
                }
            }
        });
    }

    public void release() {
        this.callback = null;
    }

    public interface RecommendCallback {
        void onLoaded(List<TemplateModel> data, String type);

        void onMoreLoaded(List<TemplateModel> data, String type);

        void onError(String msg);
    }
}
