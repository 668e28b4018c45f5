package com.garlanex.app.postereditor.mission;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.postereditor.resource.model.KeyValueItem;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Same list response shape and page size as MyImageMission.
 */
public class ImageLibraryMission {
    private static final String TAG = "ImageLibraryMission";
    public static final int PER_PAGE = 12;

    private String mUrl;
    private Map<String, String> mParams;
    private Type mTypeToken;
    private ImageLibraryCallback mCallback;
    private int mPageNumber;

    public ImageLibraryMission(ImageLibraryCallback callback) {
        mCallback = callback;
        Type type = new TypeToken<BaseListDataModel<KeyValueItem>>(){}.getType();
        mTypeToken = type;

        mPageNumber = 0;
        mParams = new HashMap<>();
    }

    /**
     * The first page comes from the library index; every call starts again from it.
     */
    public void loadImage() {
        mPageNumber = 0;
        mUrl = ApiUrls.pictureIndexUrl;
        mParams.put("per_page", String.valueOf(PER_PAGE));
        mParams.put("page_number", String.valueOf(mPageNumber));
        OkHttpUtil.getInstance().getList(mTypeToken, OkHttpUtil.buildUrl(mUrl, mParams), new ListCallback<KeyValueItem>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<KeyValueItem> result) {
                if (result != null && result.getData() != null) {
                    mCallback.onLoadImageSuccess();
                } else {
                    mCallback.onLoadImageFail();
                }
            }
        });
    }

    /**
     * The following pages come from the picture list; a failed page is asked for again next time.
     */
    public void loadMoreImage() {
        mPageNumber++;
        mUrl = ApiUrls.picturesUrl;
        mParams.put("per_page", String.valueOf(PER_PAGE));
        mParams.put("page_number", String.valueOf(mPageNumber));
        OkHttpUtil.getInstance().getList(mTypeToken, OkHttpUtil.buildUrl(mUrl, mParams), new ListCallback<KeyValueItem>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<KeyValueItem> result) {
                if (result != null && result.getData() != null) {
                    mCallback.onLoadMoreImageSuccess();
                } else {
                    mPageNumber--;
                    mCallback.onLoadImageFail();
                }
            }
        });
    }

    /**
     * The success callbacks carry no data, unlike MyImageCallback.
     */
    public interface ImageLibraryCallback {
        void onLoadImageFail();
        void onLoadImageSuccess();
        void onLoadMoreImageSuccess();
    }
}
