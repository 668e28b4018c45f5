package com.garlanex.app.store.model;

import com.garlanex.app.model.homepage.MyProjectModel;

import java.util.List;

/**
 * One page of the user's works (H5 projects and posters).
 */
public class UserWorksModel {
    private List<MyProjectModel> data;

    public List<MyProjectModel> getData() {
        return data;
    }
}
