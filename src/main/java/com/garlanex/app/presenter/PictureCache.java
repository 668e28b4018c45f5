/*
 * Contract for storing and reading PictureModel lists in three groups: classify pictures, cloud
 * pictures, and category pictures keyed by a category id.
 */
package com.garlanex.app.presenter;

import com.garlanex.app.model.createproject.PictureModel;

import java.util.List;

/**
 * Cache接口
 */
public interface PictureCache {
    List<PictureModel> getClassifyPictures();

    List<PictureModel> getCategoryPictures(String cateId);

    void saveCloudPictures(List<PictureModel> models);

    void saveCategoryPictures(List<PictureModel> models, String cateId);

    List<PictureModel> getCloudPictures(String cateID);

    void saveClassifyPictures(List<PictureModel> models);
}
