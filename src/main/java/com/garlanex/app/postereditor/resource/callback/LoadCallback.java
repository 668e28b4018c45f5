package com.garlanex.app.postereditor.resource.callback;

/**
 * 加载回调接口
 *
 * @param <T> 结果类型
 */
public interface LoadCallback<T> {
    /**
     * 加载成功
     */
    void onSuccess(T result);

    /**
     * 加载失败
     *
     * @param msg       错误信息
     * @param errorCode 错误码
     */
    void onError(String msg, int errorCode);
}
