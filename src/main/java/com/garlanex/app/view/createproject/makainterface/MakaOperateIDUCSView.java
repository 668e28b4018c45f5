package com.garlanex.app.view.createproject.makainterface;

/**
 * ClassName: MakaOperateIDUCSView <br/>
 * Description: 页面内控件的添加和删除接口. <br/>
 */
public interface MakaOperateIDUCSView {

    /**
     * 删除控件
     */
    public void deleteMakaView(MakaOperateView makaOperateView);

    /**
     * 添加文字或按钮
     * @param type "text"、"ptext"或"btn"
     */
    public void addMakaView(String type);

}
