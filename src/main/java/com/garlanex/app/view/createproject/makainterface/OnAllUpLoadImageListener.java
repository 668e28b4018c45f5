package com.garlanex.app.view.createproject.makainterface;

/**
 * ClassName: OnAllUpLoadImageListener <br/>
 * Description: 所有页面截图上传完成的回调. <br/>
 */
public interface OnAllUpLoadImageListener {

    public void onUpLoadImageSuccess();

    public void onUpLoadImageFail(Object obj);

}
