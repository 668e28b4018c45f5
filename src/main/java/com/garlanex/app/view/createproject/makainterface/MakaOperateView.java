/*
 * Defines what an edit panel can read and change on the selected control, beyond MakaDataView.
 * That covers border and background colors, background alpha and blur, position and size, text and
 * its style, the button link, push-back values, and one or several cut images. A class such as
 * MakaGroupView can implement these calls by forwarding text operations to a child.
 */
package com.garlanex.app.view.createproject.makainterface;

import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.view.createproject.makaview.MakaSelectBorderView;
import com.garlanex.app.view.createproject.makaview.MakaView;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: MakaOperateView <br/>
 * Description: 编辑面板对选中控件的操作接口. <br/>
 */
public interface MakaOperateView extends MakaDataView {

    public void setBorderColor(int color);

    public int getBorderColor();

    public void setViewBackgroundColor(int color);

    public int getViewBackgroundColor();

    /**
     * 背景色透明度，范围0-100
     */
    public int getBackgroundColorViewAlpha();

    public void setBackgroundColorViewAlpha(int value);

    public boolean isBackgroundColor();

    public int getImageBlur();

    public void setImageBlur(int models);

    public void moveBackgroundColor();

    public void moveBackgroundImage();

    public void setReViewLocation();

    public void setViewSizeData();

    /**
     * Takes left, top, width and height together as ints, whereas setReViewLocation and
     * setViewSizeData take no arguments.
     */
    public void setReViewSize(int left, int top, int width, int height);

    public MakaSelectBorderView getSelectBorderView();

    public String getDefaultScale();

    public String getTypeName();

    public void setSelect(boolean select);

    public String getText();

    public String getButtonUrl();

    public int getType();

    public int getTextColor();

    /**
     * Two size getters, one int and one double; MakaGroupView forwards each of them to the clicked
     * child separately.
     */
    public int getOriginalTextSize();

    public double getTextSize();

    public int getViewGravity();

    public void setText(String text, String textstyle);

    public void setButtonUrl(String buttonurl);

    public void setTextColor(int color);

    public void setTextSize(int textsize);

    public void setViewGravity(int gravity);

    public String getPushBackValues();

    public void setPushBackValues(String pushbackvalues);

    /**
     * Single-image and multi-image forms; the list setter accepts any List while the getter
     * returns an ArrayList.
     */
    public void setImageFileName(ToCutModel filename);

    public ToCutModel getImageFileName();

    public void setImageFileNames(List<ToCutModel> filename);

    public ArrayList<ToCutModel> getImageFileNames();

    public MakaView getParentView();

    public int getViewHeight();

    public int getViewWidth();

    public int getViewLeft();

    public int getViewTop();

}
