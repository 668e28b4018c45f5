/*
 * Gson target for a label lookup reply: functionTags and industryTags each become a list of
 * LabelModel, and a list stays null when its key is absent from the JSON.
 */
package com.garlanex.app.model.homepage;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetLableResult {

    @SerializedName("functionTags")
    private List<LabelModel> mFunctionLabels;

    @SerializedName("industryTags")
    private List<LabelModel> mIndustryLabels;

    public List<LabelModel> getFunctionLabels() {
        return mFunctionLabels;
    }

    public void setFunctionLabels(List<LabelModel> mFunctionLabels) {
        this.mFunctionLabels = mFunctionLabels;
    }

    public List<LabelModel> getIndustryLabels() {
        return mIndustryLabels;
    }

    public void setIndustryLabels(List<LabelModel> mIndustryLabels) {
        this.mIndustryLabels = mIndustryLabels;
    }
}
