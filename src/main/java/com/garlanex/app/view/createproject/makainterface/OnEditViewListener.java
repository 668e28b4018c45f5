/*
 * Callbacks for an editing panel being shown or closed, and for the home panel being shown, each
 * given the panel as a MakaAnimation.
 */
package com.garlanex.app.view.createproject.makainterface;

import com.garlanex.app.view.createproject.animation.MakaAnimation;

/**
 * ClassName: OnEditViewListener <br/>
 * Description: 编辑面板显示和关闭的回调. <br/>
 */
public interface OnEditViewListener {

    public void onShowEditView(MakaAnimation makaAnimation);

    public void onCloseEditView(MakaAnimation makaAnimation);

    public void onShowEditHomeView(MakaAnimation makaAnimation);

}
