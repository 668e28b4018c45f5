/*
 * Pages through the current user's templates of a given type from the uid-formatted user templates
 * URL, parsed as BaseDataModel<UserTemplatesModel>. load() resets paging to 0 and writes type,
 * page size and page number into a shared params map. loadMore() then changes only page_number, so
 * load() must run first. Results are unwrapped twice, result.getData().getData(), before reaching
 * UserTemplatesCallback.
 */
package com.garlanex.app.store.data;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.store.model.UserTemplatesModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.model.BaseDataModel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserTemplatesMission {

    public static final int PAGE_SIZE = 20;
    private static final String TAG = "UserTemplatesMission";

    private String url;
    private String type;

    private Map<String, String> params;
    private int pageNumber;

    private Type resultType;

    private UserTemplatesCallback callback;

    /**
     * The URL is formatted once with the uid current at construction.
     */
    public UserTemplatesMission(UserTemplatesCallback callback) {
        url = ApiUrls.formatWithUid(ApiUrls.userTemplatesUrl);
        Logger.d(TAG, url);
        params = new HashMap<>();

        resultType = new TypeToken<BaseDataModel<UserTemplatesModel>>() {
        }.getType();
        this.callback = callback;
        pageNumber = 0;
    }

    public void load(String type) {
        pageNumber = 0;
        this.type = type;
        params.put("type", this.type);
        params.put("per_page", PAGE_SIZE + "");
        params.put("page_number", pageNumber + "");
        String requestUrl = OkHttpUtil.buildUrl(url, params);
        OkHttpUtil.getInstance().getJson(resultType, requestUrl, new DataCallback<UserTemplatesModel>() {
            @Override
            public void onLoadSuccess(BaseDataModel<UserTemplatesModel> result) {
                // Only a null result triggers onEmpty(). A result whose data or inner list is null
                // produces no callback at all.
                if (result != null) {
                    UserTemplatesModel userTemplateModel = result.getData();
                    if (userTemplateModel != null) {
                        List<UserTemplatesModel.DataBean> userTemplates = userTemplateModel.getData();
                        if (userTemplates != null) {
                            // The callback is called without a null check, so the constructor must
                            // be given a non-null one.
                            callback.onLoaded(userTemplates);
                        }
                    }
                } else {
                    callback.onEmpty();
                }
            }
        });
    }

    public void loadMore() {
        // The page is incremented before the request and stepped back on a null result. For
        // example, a failed request for page 2 returns pageNumber to 1, so the next loadMore()
        // asks for page 2 again.
        pageNumber++;
        params.put("page_number", pageNumber + "");
        String requestUrl = OkHttpUtil.buildUrl(url, params);
        OkHttpUtil.getInstance().getJson(resultType, requestUrl, new DataCallback<UserTemplatesModel>() {
            @Override
            public void onLoadSuccess(BaseDataModel<UserTemplatesModel> result) {
                if (result != null) {
                    UserTemplatesModel userTemplateModel = result.getData();
                    if (userTemplateModel != null) {
                        List<UserTemplatesModel.DataBean> userTemplates = userTemplateModel.getData();
                        if (userTemplates != null) {
                            callback.onLoadedMore(userTemplates);
                        }
                    }
                } else {
                    pageNumber--;
                    callback.onEmpty();
                }
            }
        });
    }

    public interface UserTemplatesCallback {
        void onEmpty();

        void onLoaded(List<UserTemplatesModel.DataBean> userTemplates);

        void onLoadedMore(List<UserTemplatesModel.DataBean> userTemplates);
    }
}
