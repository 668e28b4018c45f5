/*
 * Plain holder for the data an editing panel shows for one control. The ints start at 0 and the
 * Strings at null, and each accessor only reads or writes its field, with no checks or
 * conversions.
 */
package com.garlanex.app.model.createproject;

/**
 * 编辑面板使用的控件数据：文字样式、颜色、类型、文字内容、链接等
 */
public class MakaViewModel {
    private int mGrivity;
    private int mTextcolor;
    /**
     * Kept apart from mTextSize, so changing the current size does not lose the starting one.
     */
    private int mOriginTextSize;
    private int mTextSize;
    private int mBackgroundColor;
    private int mBorderColor;
    /**
     * Any int is stored as the type; nothing here limits it to known values.
     */
    private int mType;
    private String mText;
    private String mUrl;
    private String mFormPushBackValus;
    /**
     * Separate from both text sizes; this class sets no unit for it.
     */
    private int mSize;

    /**
     * These accessors drop the m prefix, unlike those in CloudMusic and CutImageModel.
     */
    public int getGrivity() {
        return mGrivity;
    }

    public void setGrivity(int grivity) {
        this.mGrivity = grivity;
    }

    public int getTextcolor() {
        return mTextcolor;
    }

    public void setTextcolor(int textcolor) {
        this.mTextcolor = textcolor;
    }

    public int getOriginTextSize() {
        return mOriginTextSize;
    }

    public void setOriginTextSize(int originTextSize) {
        this.mOriginTextSize = originTextSize;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textSize) {
        this.mTextSize = textSize;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.mBackgroundColor = backgroundColor;
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderColor(int borderColor) {
        this.mBorderColor = borderColor;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getFormPushBackValus() {
        return mFormPushBackValus;
    }

    public void setFormPushBackValus(String formPushBackValus) {
        this.mFormPushBackValus = formPushBackValus;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        this.mSize = size;
    }
}
