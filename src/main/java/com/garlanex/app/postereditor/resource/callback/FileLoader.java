package com.garlanex.app.postereditor.resource.callback;

import com.garlanex.app.postereditor.resource.ResourceItem;

import java.io.File;

/**
 * Loads a resource item as a File and delivers it through the callback.
 */
public interface FileLoader {
    /**
     * 加载文件资源
     *
     * @param item     资源条目信息
     * @param callback 回调
     * @return 请求接口（用来取消或查看加载状态）
     */
    LoadRequest load(ResourceItem item, LoadCallback<File> callback);
}
