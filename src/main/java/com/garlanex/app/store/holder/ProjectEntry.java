/*
 * Bundles a project model with an int position and a string tag, all given to the constructor and
 * each replaceable through its setter. Position and tag are stored as passed; nothing here checks
 * or derives them.
 */
package com.garlanex.app.store.holder;

import com.garlanex.app.model.homepage.MyProjectModel;

public class ProjectEntry {
    private MyProjectModel mProject;
    private int mPosition;
    private String mTag;

    public ProjectEntry(MyProjectModel project, int position, String tag) {
        mProject = project;
        mPosition = position;
        mTag = tag;
    }

    public MyProjectModel getProject() {
        return mProject;
    }

    public void setProject(MyProjectModel project) {
        this.mProject = project;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }
}
