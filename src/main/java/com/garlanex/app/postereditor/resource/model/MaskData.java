/*
 * Describes one mask shape: a type tag, preview and thumbnail URLs, and the Path that outlines it.
 * Every field is filled through its setter, and the mask adapter draws the shape from the path.
 */
package com.garlanex.app.postereditor.resource.model;

import android.graphics.Path;

/**
 * 蒙版
 */
public class MaskData {
    //类型
    private String type;

    //预览图
    private String previewUrl;

    //缩略图
    private String thumbUrl;

    //路径
    private Path path;

    /**
     * Every new instance starts tagged "mask"; setType can change it later.
     */
    public MaskData() {
        setType("mask");
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }
}
