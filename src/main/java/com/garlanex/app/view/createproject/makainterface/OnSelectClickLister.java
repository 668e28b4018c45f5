package com.garlanex.app.view.createproject.makainterface;

/**
 * ClassName: OnSelectClickLister <br/>
 * Description: 控件被选中的回调. <br/>
 */
public interface OnSelectClickLister {

    public void onSelectView(MakaOperateView makaOperateView);

}
