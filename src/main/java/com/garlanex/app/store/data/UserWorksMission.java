/*
 * Pages through the current user's works from the uid-formatted all-events URL, parsed as
 * BaseDataModel<UserWorksModel> and delivered as MyProjectModel lists. load() resets paging to 0
 * and writes type, page size and page number into a shared params map. loadMore() then only
 * advances page_number. Every callback call is guarded by a null check, so after detach()
 * responses are dropped.
 */
package com.garlanex.app.store.data;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.store.model.UserWorksModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.model.BaseDataModel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserWorksMission {
    public static final int PAGE_SIZE = 20;
    private static final String TAG = "UserWorksMission";

    private String url;
    private String type;

    private Map<String, String> params;
    private int pageNumber;

    private Type resultType;

    private UserWorksCallback callback;

    public UserWorksMission(UserWorksCallback callback) {
        url = ApiUrls.formatWithUid(ApiUrls.userAllEventsUrl);
        Logger.d(TAG, "User works url : " + url);
        params = new HashMap<>();

        resultType = new TypeToken<BaseDataModel<UserWorksModel>>() {
        }.getType();
        this.callback = callback;
        pageNumber = 0;
    }

    /**
     * Resets pageNumber to 0 even after several loadMore() calls, so loading a type always
     * restarts from the first page.
     */
    public void load(String type) {
        this.type = type;
        pageNumber = 0;
        params.put("type", this.type);
        params.put("per_page", PAGE_SIZE + "");
        params.put("page_number", pageNumber + "");
        String requestUrl = OkHttpUtil.buildUrl(url, params);
        OkHttpUtil.getInstance().getJson(resultType, requestUrl, new DataCallback<UserWorksModel>() {
            @Override
            public void onLoadSuccess(BaseDataModel<UserWorksModel> result) {
                // A null result gives onEmpty(). A non-null result with missing data or a missing
                // works list gives no callback.
                if (result != null) {
                    UserWorksModel userWorksModel = result.getData();
                    if (userWorksModel != null) {
                        List<MyProjectModel> works = userWorksModel.getData();
                        if (works != null) {
                            if (callback != null)
                                callback.onLoaded(works);
                        }
                    }
                } else {
                    if (callback != null)
                        callback.onEmpty();
                }
            }
        });
    }

    public void loadMore() {
        // The page is incremented before the request is built. For example, after load() the first
        // loadMore() asks for page 1.
        pageNumber++;
        params.put("page_number", pageNumber + "");
        String requestUrl = OkHttpUtil.buildUrl(url, params);
        OkHttpUtil.getInstance().getJson(resultType, requestUrl, new DataCallback<UserWorksModel>() {
            @Override
            public void onLoadSuccess(BaseDataModel<UserWorksModel> result) {
                if (result != null) {
                    UserWorksModel userWorksModel = result.getData();
                    if (userWorksModel != null) {
                        List<MyProjectModel> works = userWorksModel.getData();
                        if (works != null) {
                            if (callback != null)
                                callback.onLoadedMore(works);
                        }
                    }
                } else {
                    // The rollback keeps pageNumber at the last page that loaded, so the next
                    // loadMore() retries the same page instead of skipping it.
                    pageNumber--;
                    if (callback != null)
                        callback.onEmpty();
                }
            }
        });
    }

    public void detach() {
        this.callback = null;
    }

    public interface UserWorksCallback {
        void onEmpty();

        void onLoaded(List<MyProjectModel> works);

        void onLoadedMore(List<MyProjectModel> works);
    }
}
