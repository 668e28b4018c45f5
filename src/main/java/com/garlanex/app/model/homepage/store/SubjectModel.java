package com.garlanex.app.model.homepage.store;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped store topic (subject): a titled collection of templates with a cover image.
 */
public class SubjectModel {

    private int id;

    @SerializedName(value = "title")
    private String mTitle;

    @SerializedName(value = "description")
    private String mDescription;

    @SerializedName(value = "thumb")
    private String mThumb;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getThumb() {
        return mThumb;
    }
}
