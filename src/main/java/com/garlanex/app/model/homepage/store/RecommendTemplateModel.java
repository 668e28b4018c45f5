/*
 * Extends TemplateModel with a link to the RecommendModel group a template belongs to, and exposes
 * that group's id and title.
 */
package com.garlanex.app.model.homepage.store;

public class RecommendTemplateModel extends TemplateModel {

    private RecommendModel mRecommendModel;

    public RecommendModel getRecommendModel() {
        return mRecommendModel;
    }

    /**
     * With no group linked, the id comes back as -1 and the title as null.
     */
    public int getRecommendId() {
        return mRecommendModel == null ? -1 : mRecommendModel.getId();
    }

    public String getRecommendTitle() {
        return mRecommendModel == null ? null : mRecommendModel.getTitle();
    }

    public void setRecommendModel(RecommendModel mRecommendModel) {
        this.mRecommendModel = mRecommendModel;
    }
}
