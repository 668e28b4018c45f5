/*
 * Registers an image that has already been uploaded, using one signed JSON POST to the user images
 * URL. A DataTask of type 0 is announced to the presenter first and set on the response callback,
 * so the answer can be matched to it.
 */
package com.garlanex.app.callback.request;

import com.garlanex.app.util.loader.DataLoader;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;

import java.util.Map;

/**
 * 把已上传的图片登记到用户的图片库
 */
public class ImageUploader extends DataLoader {

    public ImageUploader(BaseListPresenter presenter) {
        this.dataListener = presenter;
    }

    /**
     * @param url  上传后的图片地址
     * @param size 图片字节数
     */
    public void uploadImage(String url, int size) {
        DataTask task = DataTask.create(0, "");
        dataListener.onTaskRequested(task);
        // size is sent as its decimal text, e.g. 20480 becomes "20480".
        Map<String, String> params = buildParams(new String[]{"url", "size"}, new String[]{url, size + ""});
        ResponseCallback callback = createResponseCallback();
        callback.setModel(task);
        OkHttpUtil.getInstance().postSignedJson(BaseDataModel.class, ApiUrls.formatWithUid(ApiUrls.userImagesUrl), params,
                callback);
    }
}
