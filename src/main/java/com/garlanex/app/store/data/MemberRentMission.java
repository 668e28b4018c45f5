/*
 * Loads the current user's lease templates of one rent type in pages of PAGE_SIZE, numbered from
 * 0. loadFirstPage resets the page to 0 and fills every query parameter in the shared params map.
 * loadNextPage only moves page_number on, so it must follow a loadFirstPage call. The first page
 * goes to onLoaded, later pages go to onMoreLoaded, and missing results go to onEmpty.
 */
package com.garlanex.app.store.data;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.store.model.MemberRentModel;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模板租赁列表数据拉取
 * <p>
 * 现在所有{@link MemberRentMission}的请求都是分页请求，默认每个分页的数据都20条
 */
public class MemberRentMission {
    public static final int PAGE_SIZE = 20;

    private static final String TAG = "MemberRentMission";

    private String url;
    private Map<String, String> params;
    /**
     * Describes the paginated list envelope that getList parses into MemberRentModel items.
     */
    private Type type;

    private MemberRentCallback callback;

    private String rentType;
    /**
     * Index of the page last requested; starts at 0.
     */
    private int pageNumber;

    public MemberRentMission(MemberRentCallback callback, String rentType) {
        url = ApiUrls.formatWithUid(ApiUrls.userLeaseTemplatesUrl);
        Logger.debug(TAG, "Member rent url : " + url);

        type = new TypeToken<BaseListDataModel<MemberRentModel>>() {
        }.getType();
        this.rentType = rentType;
        params = new HashMap<>();
        pageNumber = 0;
        this.callback = callback;
    }

    /**
     * 加载第一页
     */
    public void loadFirstPage() {
        pageNumber = 0;

        params.put("type", rentType);
        params.put("format", "paginate");
        params.put("per_page", PAGE_SIZE + "");
        params.put("page_number", pageNumber + "");

        String u = OkHttpUtil.buildUrl(url, params);
        OkHttpUtil.getInstance().getList(type, u, new ListCallback<MemberRentModel>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<MemberRentModel> result) {
                if (result != null) {
                    List<MemberRentModel> data = result.getData();
                    // A non-null but empty list still goes to onLoaded, not onEmpty.
                    if (data != null) {
                        callback.onLoaded(data);
                    } else {
                        callback.onEmpty();
                    }
                } else {
                    callback.onEmpty();
                }
            }
        });
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        // Advanced before the request, so calls in a row ask for pages 1, 2, 3 and so on.
        pageNumber++;
        params.put("page_number", pageNumber + "");

        String u = OkHttpUtil.buildUrl(url, params);
        OkHttpUtil.getInstance().getList(type, u, new ListCallback<MemberRentModel>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<MemberRentModel> result) {
                if (result != null) {
                    List<MemberRentModel> data = result.getData();
                    if (data != null) {
                        callback.onMoreLoaded(data);
                    } else {
                        callback.onEmpty();
                    }
                } else {
                    // Undoes the advance on a null result so the next call asks for the same page
                    // again; e.g. a failed request for page 3 leaves pageNumber at 2.
                    pageNumber--;
                    callback.onEmpty();
                }
            }
        });
    }

    public interface MemberRentCallback {
        void onLoaded(List<MemberRentModel> data);

        void onMoreLoaded(List<MemberRentModel> data);

        void onEmpty();
    }
}
