/*
 * Contract for a project cache: fill one model from a JSON reply, and save, read by uid or clear
 * project lists.
 */
package com.garlanex.app.presenter;

import com.garlanex.app.model.homepage.MyProjectModel;

import java.util.List;

/**
 * 我的作品缓存接口
 */
public interface MyProjectCache {
    boolean saveProject(String json, MyProjectModel model);

    List<MyProjectModel> getProjects(String uid);

    void saveProjects(List<MyProjectModel> myProjectModels);

    void clearProjects();
}
