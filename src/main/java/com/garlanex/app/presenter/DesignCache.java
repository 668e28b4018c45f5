/*
 * Contract for caching two separate lists, common category models and design models, each written
 * and read back as a whole.
 */
package com.garlanex.app.presenter;

import com.garlanex.app.model.homepage.CommonCategoryModel;
import com.garlanex.app.model.homepage.DesignModel;

import java.util.List;

public interface DesignCache {

    public List<CommonCategoryModel> getCommonCategories();

    public void setCommonCategories(List<CommonCategoryModel> designMoudles);

    public List<DesignModel> getDesigns();

    public void setDesigns(List<DesignModel> designs);



}
