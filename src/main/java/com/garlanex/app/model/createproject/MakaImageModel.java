/*
 * Adds one image or a list of images to crop to the panel data; both start null, and the list is
 * kept as passed rather than copied.
 */
package com.garlanex.app.model.createproject;

import java.util.List;

/**
 * 图片编辑面板的数据：单张图片或图库的多张图片
 */
public class MakaImageModel extends MakaViewModel {
    private ToCutModel mFileName;
    private List<ToCutModel> mFileNames;

    public ToCutModel getFileName() {
        return mFileName;
    }

    public void setFileName(ToCutModel fileName) {
        this.mFileName = fileName;
    }

    public List<ToCutModel> getFileNames() {
        return mFileNames;
    }

    public void setFileNames(List<ToCutModel> fileNames) {
        this.mFileNames = fileNames;
    }
}
