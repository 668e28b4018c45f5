package com.garlanex.app.postereditor.resource.callback;

/**
 * 加载请求，用于控制加载状态
 */
public interface LoadRequest {
    /**
     * 取消请求
     */
    void cancel();

    /**
     * 判断请求是否已被取消
     */
    boolean isCancelled();

    /**
     * 判断是否已完成
     */
    boolean isDone();
}
