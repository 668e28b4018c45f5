package com.garlanex.app.callback;

/**
 * 数据加载结果回调
 */
public interface LoadCallback<T> {

    /**
     * @param requestId 请求标识（如页码）
     * @param data      加载到的数据
     */
    void onSuccess(int requestId, T data);

    /**
     * @param message 失败信息
     * @param code    服务器返回的错误码，网络失败时为 0
     */
    void onError(String message, int code);
}
