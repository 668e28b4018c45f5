/*
 * Gson target for hot search words, with one string list per search type under the keys maka,
 * poster and home.
 */
package com.garlanex.app.model.homepage;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot search words, one list per search type.
 */
public class SearchHotModel {
    /**
     * The class has a default constructor, so Gson runs these initialisers, and a key missing from
     * the answer leaves an empty list rather than null; a JSON null or a setter can still store
     * null.
     */
    @SerializedName("maka")
    private List<String> mMaka = new ArrayList<>();
    @SerializedName("poster")
    private List<String> mPoster = new ArrayList<>();
    @SerializedName("home")
    private List<String> mHome = new ArrayList<>();

    public List<String> getMaka() {
        return mMaka;
    }

    public void setMaka(List<String> mMaka) {
        this.mMaka = mMaka;
    }

    public List<String> getPoster() {
        return mPoster;
    }

    public void setPoster(List<String> mPoster) {
        this.mPoster = mPoster;
    }

    public List<String> getHome() {
        return mHome;
    }

    public void setHome(List<String> mHome) {
        this.mHome = mHome;
    }
}
