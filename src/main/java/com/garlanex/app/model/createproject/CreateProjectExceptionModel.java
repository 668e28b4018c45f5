/*
 * Plain holder for the project state kept after a crash during editing. Every field starts as an
 * empty string, so values read back are null only if a setter was given null.
 */
package com.garlanex.app.model.createproject;

/**
 * 编辑中崩溃时保存的项目现场，按字段名逐个存入SharedPreferences（只支持String字段）
 */
public class CreateProjectExceptionModel {
    private String data = "";
    private String projectId = "";
    private String templateId = "";
    private String myProject = "";
    /**
     * Kept as text: setTime takes a long and stores its decimal string, e.g. 12345 becomes
     * "12345", and getTime returns that String.
     */
    private String time = "";

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getMyProject() {
        return myProject;
    }

    public void setMyProject(String myProject) {
        this.myProject = myProject;
    }

    public String getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = String.valueOf(time);
    }
}
