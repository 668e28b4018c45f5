/*
 * Per-page upload result callbacks carrying an untyped payload, plus access to the listener for
 * the whole batch.
 */
package com.garlanex.app.view.createproject.makainterface;

/**
 * ClassName: OnUpLoadImageListener <br/>
 * Description: 单个页面截图上传的回调. <br/>
 */
public interface OnUpLoadImageListener {

    public void onUpLoadImageSuccess(Object obj);

    public void onUpLoadImageFail(Object obj);

    /**
     * 所有页面上传完成后通知的监听
     */
    public OnAllUpLoadImageListener getOnAllUpLoadImageListener();

}
