/*
 * Holds a callback, a page size of 12 and the Gson type for a paged list of KeyValueItem. It also
 * declares ImageLibraryCallback, which has one event for failure, one for a first load and one for
 * a further load.
 */
package com.garlanex.app.postereditor.mission;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.postereditor.resource.model.KeyValueItem;
import com.garlanex.app.util.model.BaseListDataModel;

import java.lang.reflect.Type;
import java.util.Map;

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
        // The anonymous TypeToken subclass keeps the generic type, so Gson can parse a
        // BaseListDataModel of KeyValueItem.
        Type type = new TypeToken<BaseListDataModel<KeyValueItem>>(){}.getType();
        mTypeToken = type;
    }

    public void loadImage() {
    }

    public void loadMoreImage() {
    }

    public interface ImageLibraryCallback {
        void onLoadImageFail();
        void onLoadImageSuccess();
        void onLoadMoreImageSuccess();
    }
}
