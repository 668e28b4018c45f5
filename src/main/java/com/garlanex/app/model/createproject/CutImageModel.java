/*
 * Mutable state for one image on the crop page. Fields start at Java defaults (null, false, 0)
 * until set, and the accessors hand out and keep the objects themselves.
 */
package com.garlanex.app.model.createproject;

import android.graphics.Matrix;

/**
 * 裁剪页面中一张图片的状态：地址、选中与编辑状态、缩放和位置矩阵、裁剪结果路径
 */
public class CutImageModel {
    private String mUrl;
    private String mIndex;
    private boolean mSelectState;
    private boolean mEditState;
    /**
     * mScale and mMinScale both start at 0; nothing here keeps mScale at or above mMinScale.
     */
    private float mScale;
    private float mMinScale;
    /**
     * The getter and setter share the Matrix object itself, so changing it after setMatrix also
     * changes this model.
     */
    private Matrix mMatrix;
    /**
     * Stays null until a crop result path is set.
     */
    private String mResultPath;

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmIndex() {
        return mIndex;
    }

    public void setmIndex(String mIndex) {
        this.mIndex = mIndex;
    }

    public boolean ismSelectState() {
        return mSelectState;
    }

    public void setmSelectState(boolean mSelectState) {
        this.mSelectState = mSelectState;
    }

    public boolean ismEditState() {
        return mEditState;
    }

    public void setmEditState(boolean mEditState) {
        this.mEditState = mEditState;
    }

    public float getmScale() {
        return mScale;
    }

    public void setmScale(float mScale) {
        this.mScale = mScale;
    }

    public float getmMinScale() {
        return mMinScale;
    }

    public void setmMinScale(float mMinScale) {
        this.mMinScale = mMinScale;
    }

    public Matrix getmMatrix() {
        return mMatrix;
    }

    public void setmMatrix(Matrix mMatrix) {
        this.mMatrix = mMatrix;
    }

    public String getmResultPath() {
        return mResultPath;
    }

    public void setmResultPath(String mResultPath) {
        this.mResultPath = mResultPath;
    }
}
