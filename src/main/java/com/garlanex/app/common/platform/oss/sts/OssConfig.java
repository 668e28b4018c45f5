/*
 * Gson-mapped storage settings: a host id, a bucket, a base upload path, the role-assumption reply
 * that holds the temporary credentials, and four upload paths, one per category. Each category
 * getter falls back to the base path plus a fixed suffix when its own value is empty. It also
 * stores that result in its field, so the first call fixes the value.
 */
package com.garlanex.app.common.platform.oss.sts;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class OssConfig {
    @SerializedName("hostId")
    private String hostId;
    @SerializedName("bucket")
    private String bucket;
    @SerializedName("uploadPath")
    private String uploadPath;
    @SerializedName("token")
    private AssumeRoleResponse token;

    @SerializedName("uploadTemplatePath")
    private String uploadTemplatePath;
    @SerializedName("uploadEventPath")
    private String uploadEventPath;
    @SerializedName("uploadMusicPath")
    private String uploadMusicPath;
    @SerializedName("uploadImagesPath")
    private String uploadImagesPath;

    public String getUploadTemplatePath() {
        // TextUtils.isEmpty is true for both null and "", so a missing JSON key and a blank value
        // both take the fallback. With uploadPath "users/7" this yields "users/7/template".
        if (TextUtils.isEmpty(uploadTemplatePath)) {
            // Writing the result back caches the derived path. A later setUploadPath does not
            // change it unless setUploadTemplatePath first clears it.
            uploadTemplatePath = uploadPath + "/template";
        }
        return uploadTemplatePath;
    }

    public void setUploadTemplatePath(String uploadTemplatePath) {
        this.uploadTemplatePath = uploadTemplatePath;
    }

    public String getUploadEventPath() {
        // Same fallback and caching as the template path; for example, "users/7" becomes
        // "users/7/event".
        if (TextUtils.isEmpty(uploadEventPath)) {
            uploadEventPath = uploadPath + "/event";
        }
        return uploadEventPath;
    }

    public void setUploadEventPath(String uploadEventPath) {
        this.uploadEventPath = uploadEventPath;
    }

    public String getUploadMusicPath() {
        if (TextUtils.isEmpty(uploadMusicPath)) {
            uploadMusicPath = uploadPath + "/music";
        }
        return uploadMusicPath;
    }

    public void setUploadMusicPath(String uploadMusicPath) {
        this.uploadMusicPath = uploadMusicPath;
    }

    public String getUploadImagesPath() {
        if (TextUtils.isEmpty(uploadImagesPath)) {
            uploadImagesPath = uploadPath + "/images";
        }
        return uploadImagesPath;
    }

    public void setUploadImagesPath(String uploadImagesPath) {
        this.uploadImagesPath = uploadImagesPath;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    public AssumeRoleResponse getToken() {
        return token;
    }

    public void setToken(AssumeRoleResponse token) {
        this.token = token;
    }
}
