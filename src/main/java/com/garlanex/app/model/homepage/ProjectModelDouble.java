/*
 * Pairs two ProjectModel references in one object and exposes them through plain getters and
 * setters. The class is marked @Deprecated.
 */
package com.garlanex.app.model.homepage;

/**
 * 精选双列实体
 *
 */
@Deprecated
public class ProjectModelDouble {

    /**
     * Either slot may be null, since nothing here checks that both are set.
     */
    private ProjectModel projectModel0;
    private ProjectModel projectModel1;

    public ProjectModel getProjectModel0() {
        return projectModel0;
    }

    public void setProjectModel0(ProjectModel projectModel0) {
        this.projectModel0 = projectModel0;
    }

    public ProjectModel getProjectModel1() {
        return projectModel1;
    }

    public void setProjectModel1(ProjectModel projectModel1) {
        this.projectModel1 = projectModel1;
    }
}
