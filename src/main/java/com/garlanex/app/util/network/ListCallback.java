package com.garlanex.app.util.network;

import com.garlanex.app.util.model.BaseListDataModel;

/**
 * 加载类型回调
 * 数据加载完成加载类型回调
 */
public interface ListCallback<T> {
    //加载完成
    public void onLoadSuccess(BaseListDataModel.Result<T> result);
}
