/*
 * Request mission for paged lists. Subclasses supply the URL and a header map; getData loads page
 * 0 for a ListCallback, and loadMoreData or getDataFromPage load later pages for a
 * ListMoreCallback. The page_number entry in the shared map records the last page loaded and is
 * raised only when a page arrives. Calls are tracked so cancel can stop them, and clearing the
 * callbacks drops any later answer.
 */
package com.garlanex.app.store.base.request;

import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.OkHttpUtil;

import okhttp3.Call;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base List Data Model Request Mission
 */
public abstract class ListDataMission<T> {

    private OkHttpUtil mOkHttpUtil;

    private ListCallback<T> showModelDataCallBack;

    protected Map<String, String> mHeader = null;

    private Type clazz;

    /**
     * Initialized before the constructor body, so setUrl runs before subclass fields are set and
     * must not depend on them.
     */
    protected String mUrl = setUrl();

    private List<Call> mCallList = new ArrayList<>();

    private ListMoreCallback<T> showMoreData;

    protected abstract void setHeader(Map<String, String> header);

    protected abstract String setUrl();

    public Map<String, String> getHeader() {
        return mHeader;
    }

    /**
     * Constructor
     * @param type - (Type) Data model type
     * @param callback - (ListCallback<T>) Request callback
     */
    public ListDataMission(Type type, ListCallback<T> callback) {
        mHeader = new HashMap<>();
        setHeader(mHeader);
        mOkHttpUtil = OkHttpUtil.getInstance();
        clazz = type;
        showModelDataCallBack = callback;
    }

    /**
     * Constructor
     * @param type - (Type) Data model type
     * @param callback - (ListCallback<T>) Request callback
     * @param callback2 - (ListMoreCallback<T>) Load more callback
     */
    public ListDataMission(Type type, ListCallback<T> callback, ListMoreCallback<T> callback2) {
        mHeader = new HashMap<>();
        setHeader(mHeader);
        mOkHttpUtil = OkHttpUtil.getInstance();
        clazz = type;
        showModelDataCallBack = callback;
        showMoreData = callback2;
    }


    private void addCall(Call call) {
        if (mCallList == null) {
            mCallList = new ArrayList<>();
        }
        mCallList.add(call);
    }

    /**
     * request data (get)
     */
    public void getData() {
        // Every fresh load resets paging to page 0 in the shared map, so a later loadMoreData
        // continues from page 1.
        mHeader.put("page_number", "0");
        String url = OkHttpUtil.buildUrl(mUrl, mHeader);

        addCall(mOkHttpUtil.getList(clazz, url, new com.garlanex.app.util.network.ListCallback<T>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<T> baseListDataModel) {
                if (showModelDataCallBack != null) {
                    if (baseListDataModel == null) {
                        // A null result reaches onDataLoaded as a null list rather than
                        // onListLoadFailed, so the callback must accept null.
                        showModelDataCallBack.onDataLoaded((List<T>)null);
                    }else {
                        showModelDataCallBack.onDataLoaded(baseListDataModel.getData());
                    }
                }
            }
        }));

    }

    /**
     * 加载更多数据
     */
    public void loadMoreData() {

        // Unlike BaseDataMission, this sends the request even with no more-data callback set; the
        // answer is then dropped.
        if (!mHeader.isEmpty()) {
            String pageNum = mHeader.get("page_number");
            String maxNum = mHeader.get("per_page");
            if (pageNum == null) {
                pageNum = "0";
            }
            if (maxNum == null) {
                mHeader.put("per_page", "" + 20);
            }
            // 请求第pageNum + 1页的数据
            getDataFromPage(Integer.valueOf(pageNum) + 1);
        }
    }

    public void getDataFromPage(final int page) {
        // The copy carries the requested page without touching the shared map before the answer
        // comes.
        Map<String, String> newHeader = new HashMap<String, String>(mHeader);

        newHeader.put("page_number", "" + page);

        String url = OkHttpUtil.buildUrl(mUrl, newHeader);

        addCall(mOkHttpUtil.getList(clazz, url, new com.garlanex.app.util.network.ListCallback<T>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<T> baseListDataModel) {
                if (showMoreData != null) {
                    if (baseListDataModel == null) {
                        showMoreData.onLoadFailed("dataList为空");
                    }else {
                        // Recording the page only on success is what lets the next loadMoreData
                        // move forward.
                        mHeader.put("page_number", "" + page);
                        showMoreData.onMoreDataLoaded(baseListDataModel.getData());
                        System.out.println("####" + baseListDataModel.getmPageNumber());
                    }
                }
            }
        }));
    }

    /**
     * Cancel Request callback and request
     */
    public void cancel() {
        showModelDataCallBack = null;
        showMoreData = null;
        // Only sends cancel to each tracked call; unlike BaseDataMission, no cancelled flag is
        // kept.
        for (Call call : mCallList) {
            call.cancel();
        }
    }

    /**
     * net Request callback interface
     */
    public interface ListCallback<T> {
        void onDataLoaded(List<T> data);
        void onListLoadFailed(String errStr);
    }

    /**
     * 加载更多数据回调
     */
    public interface ListMoreCallback<T> {
        void onMoreDataLoaded(List<T> data);
        void onLoadFailed(String errStr);
    }

}
