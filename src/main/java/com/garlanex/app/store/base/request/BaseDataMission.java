/*
 * Base for a single network request whose answer comes as an envelope with a code and data.
 * Subclasses supply the URL and the header map; getData or postData sends the request and unwraps
 * the data for a DataCallback. loadMoreData fetches later pages by raising a page_number entry in
 * the same map and reports to a MoreDataCallback. Sent calls are tracked so cancel can stop them,
 * and clearing the callbacks on cancel drops any answer that still arrives.
 */
package com.garlanex.app.store.base.request;

import android.util.Log;

import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.OkHttpUtil;

import okhttp3.Call;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base Data Model Request Mission
 */
public abstract class BaseDataMission<T> {

    private static final String TAG = "StoreBaseMission";
    private boolean mIsCancel;

    public boolean isCancelled() {
        return mIsCancel;
    }

    protected OkHttpUtil mOkHttpUtil;

    protected DataCallback<T> showModelDataCallBack;

    protected MoreDataCallback<T> showMoreData;

    protected Map<String, String> mHeader = null;

    private Type clazz;

    /**
     * Set by a field initializer, so setUrl runs while the base object is being built, before any
     * subclass field or constructor code; it must not rely on subclass state. setHeader, called
     * from the constructors, has the same limit.
     */
    protected String mUrl = setUrl();

    /**
     * Holds the calls from getData and postData so cancel can reach them.
     */
    private List<Call> mCallList = new ArrayList<>();

    protected abstract void setHeader(Map<String, String> header);

    protected abstract String setUrl();

    public Map<String, String> getmHeader() {
        return mHeader;
    }

    /**
     * Constructor
     * @param type - (Type) Data model type
     * @param callback - (DataCallback<T>) Request callback
     */
    public BaseDataMission(Type type, DataCallback<T> callback) {

        // The map exists before setHeader fills it; getData's URL and the paging both read it
        // afterwards.
        mHeader = new HashMap<>();
        setHeader(mHeader);

        mOkHttpUtil = OkHttpUtil.getInstance();

        clazz = type;

        showModelDataCallBack = callback;
    }

    /**
     * Constructor
     * @param type - (Type) Data model type
     * @param callback - (DataCallback<T>) Request callback
     * @param callback2 - (MoreDataCallback<T>) Load more callback
     */
    public BaseDataMission(Type type, DataCallback<T> callback, MoreDataCallback<T> callback2) {
        mHeader = new HashMap<>();
        setHeader(mHeader);
        mOkHttpUtil = OkHttpUtil.getInstance();
        clazz = type;
        showModelDataCallBack = callback;
        showMoreData = callback2;
    }

    private String printlnMap() {
        String  string = "";
        for (String key : mHeader.keySet())
            string += key + " : " + mHeader.get(key) + "\n";
        return string;
    }

    /**
     * request data (post)
     */
    public void postData() {
        Log.d(TAG, "postData: " + "\n>>>mUrl: " + mUrl + "\n>>>mHeader: " +printlnMap());
        addCall(mOkHttpUtil.postSignedJson(clazz, mUrl, mHeader, new com.garlanex.app.util.network.DataCallback<T>() {
            @Override
            public void onLoadSuccess(BaseDataModel<T> baseDataModel) {
                if (showModelDataCallBack != null){
                    // A failed answer (no envelope, another code, or no data) goes to onLoadFailed, so
                    // the data handed on is never null.
                    if (baseDataModel == null || baseDataModel.getmCode() != OkHttpUtil.CODE_SUCCESS
                            || baseDataModel.getData() == null) {
                        showModelDataCallBack.onLoadFailed("baseDataModel为空");
                    }else {
                        showModelDataCallBack.onDataLoaded(baseDataModel.getData());
                    }
                }
            }
        }));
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

        // The header map goes to buildUrl to form the request URL, whereas postData passes it
        // separately alongside mUrl.
        String url = OkHttpUtil.buildUrl(mUrl, mHeader);

        addCall(mOkHttpUtil.getJson(clazz, url, new com.garlanex.app.util.network.DataCallback<T>() {
            @Override
            public void onLoadSuccess(BaseDataModel<T> baseDataModel) {
                if (showModelDataCallBack != null) {
                    if (baseDataModel == null || baseDataModel.getmCode() != OkHttpUtil.CODE_SUCCESS
                            || baseDataModel.getData() == null) {
                        showModelDataCallBack.onLoadFailed("baseDataModel为空");
                    }else {
                        showModelDataCallBack.onDataLoaded(baseDataModel.getData());
                    }
                }
            }
        }));

    }

    /**
     * Cancel Request callback and request
     */
    public void cancel() {
        // Nulling the callbacks means responses already on their way find no listener and are
        // dropped.
        showModelDataCallBack = null;
        showMoreData = null;
        for (Call call: mCallList) {
            if (call != null)
                call.cancel();
        }
        mIsCancel = true;
    }

    public interface DataCallback<T> {
        void onDataLoaded(T data);

        void onLoadFailed(String errStr);
    }

    public void loadMoreData() {

        // Does nothing unless the header map has entries and a more-data callback is set.
        if (!mHeader.isEmpty() && showMoreData != null) {
            String pageNum = mHeader.get("page_number");
            String maxNum = mHeader.get("per_page");
            if (pageNum == null) {
                // With no page_number yet, the first load-more asks for page 1.
                pageNum = "0";
            }
            if (maxNum == null) {
                // The default page size of 20 is written into the map itself, so it is sent with
                // this request and every later one.
                mHeader.put("per_page", ("" + 20));
            }
            // 请求第pageNum + 1页的数据
            int nextNum = Integer.valueOf(pageNum) + 1;
            getDataFromPage(nextNum);
            // The counter moves ahead as soon as the request is sent: page_number "2" requests
            // page 3 and stores "3", and a failure writes "2" back. A non-numeric page_number
            // makes Integer.valueOf throw.
            mHeader.put("page_number", "" + nextNum);
        }
    }


    private void getDataFromPage(final int page) {
        // A copy carries the requested page, so only loadMoreData and the failure rollback change
        // the shared map.
        Map<String, String> newHeader = new HashMap<>(mHeader);
        newHeader.put("page_number", ("" + page));
        String url = OkHttpUtil.buildUrl(mUrl, newHeader);
        mOkHttpUtil.getJson(clazz, url, new com.garlanex.app.util.network.DataCallback<T>() {
            @Override
            public void onLoadSuccess(BaseDataModel<T> baseDataModel) {
                if (showMoreData != null) {
                    if (baseDataModel == null || baseDataModel.getmCode() != OkHttpUtil.CODE_SUCCESS
                            || baseDataModel.getData() == null) {
                        // The failed page is asked for again by the next load-more.
                        mHeader.put("page_number", "" + (page - 1));
                        showMoreData.onLoadFailed("baseDataModel为空");
                    }else {
                        showMoreData.onDataLoaded(baseDataModel.getData());
                    }
                }
            }
        });
    }

    public interface MoreDataCallback<T> {
        void onDataLoaded(T data);

        void onLoadFailed(String errStr);
    }

}
