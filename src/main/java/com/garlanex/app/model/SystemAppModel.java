/*
 * Plain holder of app-wide flags and the server address, all as String fields that start empty.
 * Each accessor only reads or writes its field, so the trailing-slash rule on IPAddress is left to
 * the callers.
 */
package com.garlanex.app.model;

/**
 * 应用级设置，保存在 "system_APP" 偏好文件中；字段名即偏好键，空字符串表示未设置
 */
public class SystemAppModel {

    /**
     * 服务器地址，非空时作为 baseUrl（须以 "/" 结尾）
     */
    private String IPAddress = "";
    /**
     * A String rather than a boolean, so an empty value stays apart from any stored text; the
     * other flags below work the same way.
     */
    private String isFirstStartApp = "";
    /**
     * A separate first-start flag, read and written on its own, apart from isFirstStartApp.
     */
    private String isFirstStartApp1 = "";
    private String isFirstShareApp = "";
    private String isFirstShareProject = "";
    private String isFirstEditProject = "";
    private String isNewGuide = "";

    /**
     * Returns "" rather than null until set, unless setIPAddress was given null.
     */
    public String getIPAddress() {
        return IPAddress;
    }

    /**
     * Stored as given, with no check of its form, null included.
     */
    public void setIPAddress(String IPAddress) {
        this.IPAddress = IPAddress;
    }

    public String getIsFirstStartApp() {
        return isFirstStartApp;
    }

    public void setIsFirstStartApp(String isFirstStartApp) {
        this.isFirstStartApp = isFirstStartApp;
    }

    public String getIsFirstStartApp1() {
        return isFirstStartApp1;
    }

    public void setIsFirstStartApp1(String isFirstStartApp1) {
        this.isFirstStartApp1 = isFirstStartApp1;
    }

    public String getIsFirstShareApp() {
        return isFirstShareApp;
    }

    public void setIsFirstShareApp(String isFirstShareApp) {
        this.isFirstShareApp = isFirstShareApp;
    }

    public String getIsFirstShareProject() {
        return isFirstShareProject;
    }

    public void setIsFirstShareProject(String isFirstShareProject) {
        this.isFirstShareProject = isFirstShareProject;
    }

    public String getIsFirstEditProject() {
        return isFirstEditProject;
    }

    public void setIsFirstEditProject(String isFirstEditProject) {
        this.isFirstEditProject = isFirstEditProject;
    }

    public String getIsNewGuide() {
        return isNewGuide;
    }

    public void setIsNewGuide(String isNewGuide) {
        this.isNewGuide = isNewGuide;
    }
}
