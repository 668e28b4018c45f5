package com.garlanex.app.view.createproject.makainterface;

import com.garlanex.app.model.createproject.pdata.BaseDataModel;

/**
 * ClassName: MakaDataView <br/>
 * Description: 获取数据模型接口. <br/>
 */
public interface MakaDataView {

    /**
     * Returns the model object itself; getData gives the front-end data model as a string.
     */
    public BaseDataModel getBaseDataModel();
    
    /**
     * 是否有子view
     */
    public boolean isHaveChild();
    
    /**
     * 获取控件的前台数据模型
     */
    public String getData();
    
    /**
     * 设置前台控件的数据模型
     * @param baseDataModel 前台控件参数模型
     */
    public void setData(BaseDataModel baseDataModel);
    
}
