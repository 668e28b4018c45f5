package com.garlanex.app.postereditor.resource.callback;

import android.graphics.Bitmap;

import com.garlanex.app.postereditor.resource.ResourceItem;

/**
 * Loads a resource item as a Bitmap and delivers it through the callback.
 */
public interface BitmapLoader {
    /**
     * 加载图形资源
     *
     * @param item     资源条目信息
     * @param callback 回调
     * @return 请求接口（用来取消或查看加载状态）
     */
    LoadRequest load(ResourceItem item, LoadCallback<Bitmap> callback);
}
