/*
 * Holds one String setting, loadType, which starts empty and is stored as given.
 */
package com.garlanex.app.model;

/**
 * 用户相关的本地设置，保存在 "user_info_app" 偏好文件中
 */
public class UserInfoModel {

    private String loadType = "";

    public String getLoadType() {
        return loadType;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }
}
