/*
 * Loads the current user's images page by page and reports each list to a MyImageCallback.
 * loadMyImage resets to page 0 and stores the page size in the shared parameter map.
 * loadMoreMyImage should follow it, since it sets only the page number and relies on per_page
 * already being there. Both methods fetch through OkHttpUtil's list loader and either pass on the
 * result's data list or report a failure.
 */
package com.garlanex.app.postereditor.mission;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.postereditor.resource.model.KeyValueItem;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.model.BaseListDataModel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyImageMission {
    private static final String TAG = "MyImageMission";
    public static final int PER_PAGE = 12;

    private String mUrl;
    private Map<String, String> mParams;
    private Type mTypeToken;
    private MyImageCallback mCallback;
    /**
     * This is public and both loads change it. It holds the last page requested, counted from 0.
     */
    public int mPageNumber;

    public MyImageMission(MyImageCallback callback) {
        mCallback = callback;
        mUrl = ApiUrls.formatWithUid(ApiUrls.userImagesUrl);
        Logger.log(TAG, "my image url : " + mUrl);

        Type type = new TypeToken<BaseListDataModel<KeyValueItem>>(){}.getType();
        mTypeToken = type;

        mPageNumber = 0;
        mParams = new HashMap<>();
    }

    public void loadMyImage() {
        final int firstPage = 0;
        mPageNumber = firstPage;
        // The page size stays in mParams, and loadMoreMyImage reuses it without setting it again.
        mParams.put("per_page", String.valueOf(PER_PAGE));
        mParams.put("page_number", String.valueOf(mPageNumber));
        String requestUrl = OkHttpUtil.buildUrl(mUrl, mParams);

        OkHttpUtil.getInstance().getList(mTypeToken, requestUrl, new ListCallback<KeyValueItem>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<KeyValueItem> result) {
                // A null result and a null data list both count as failure. Only a non-null list
                // reaches loadMyImageSuccess.
                if (result != null) {
                    List<KeyValueItem> imageList = result.getData();
                    if (imageList != null) {
                        mCallback.loadMyImageSuccess(imageList);
                    } else {
                        mCallback.loadMyImageFail();
                    }
                } else {
                    mCallback.loadMyImageFail();
                }
            }
        });
    }

    public void loadMoreMyImage() {
        // The page number is advanced before the request. For example, the first call after
        // loadMyImage asks for page_number 1 and the next asks for 2.
        mPageNumber++;
        mParams.put("page_number", String.valueOf(mPageNumber));
        String requestUrl = OkHttpUtil.buildUrl(mUrl, mParams);

        OkHttpUtil.getInstance().getList(mTypeToken, requestUrl, new ListCallback<KeyValueItem>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<KeyValueItem> result) {
                if (result != null) {
                    List<KeyValueItem> imageList = result.getData();
                    if (imageList != null) {
                        mCallback.loadMoreMyImageSuccess(imageList);
                    } else {
                        // Null data reports failure but keeps the advanced page number. Only a
                        // null result steps it back.
                        mCallback.loadMyImageFail();
                    }
                } else {
                    // Undoes the increment, so the next call asks for the same page again.
                    mPageNumber--;
                    mCallback.loadMyImageFail();
                }
            }
        });
    }

    /**
     * Both loads report failure through loadMyImageFail.
     */
    public interface MyImageCallback {
        void loadMyImageFail();
        void loadMyImageSuccess(List<KeyValueItem> imageList);
        void loadMoreMyImageSuccess(List<KeyValueItem> imageList);
    }
}
