/*
 * Contract for caching two project lists, hot projects and new projects, each stored and returned
 * as a whole.
 */
package com.garlanex.app.presenter;

import com.garlanex.app.model.homepage.ProjectModel;

import java.util.List;

public interface ProjectCache {
    public List<ProjectModel> getHotProjects();

    public void setHotProjects(List<ProjectModel> projects);

    public List<ProjectModel> getNewProjects();

    public void setNewProjects(List<ProjectModel> projects);
}
