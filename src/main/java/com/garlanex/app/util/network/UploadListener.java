package com.garlanex.app.util.network;

import com.garlanex.app.util.request.DataTask;

/**
 * 上传回调接口
 */
public interface UploadListener {

    /**
     * 开始请求数据
     */
    void onStart(DataTask task);

    /**
     * 成功响应
     */
    void onSuccess(Object response, DataTask task);

    /**
     * 上传进度
     *
     * @param number
     */
    void onProgress(int number);

    /**
     * 网络层失败
     *
     * @param task
     */
    void onFailure(DataTask task);


    /**
     * 上传请求错误等
     * @param task
     */
    void onError(Object response, DataTask task);

    /**
     * 响应完毕
     */
    void onFinish(DataTask task);
}
