package com.garlanex.app.util.network;

import com.garlanex.app.util.model.BaseDataModel;

/**
 * 加载类型回调
 * 数据加载完成加载类型回调
 */
public interface DataCallback<T> {
    //加载完成
    public void onLoadSuccess(BaseDataModel<T> result);
}
