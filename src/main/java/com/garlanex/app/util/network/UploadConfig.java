/*
 * Gson-mapped upload configuration: host id, bucket, base upload path, per-kind paths for
 * templates, events, music and images, and a token object. The token nests StsResponse, which in
 * turn holds Credentials and AssumedRoleUser, all bound to capitalized JSON keys. parseTimestamp
 * is a standalone static helper that turns UTC text of a fixed shape into epoch milliseconds.
 */
package com.garlanex.app.util.network;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class UploadConfig {

    @SerializedName("hostId")
    private String hostId;
    @SerializedName("bucket")
    private String bucket;
    @SerializedName("uploadPath")
    private String uploadPath;

    /**
     * Read from a nested JSON object and bound to StsResponse's capitalized keys.
     */
    @SerializedName("token")
    private StsResponse token;

    // 模板
    @SerializedName("uploadTemplatePath")
    private String uploadTemplatePath;
    @SerializedName("uploadEventPath")
    private String uploadEventPath;
    //  音乐
    @SerializedName("uploadMusicPath")
    private String uploadMusicPath;
    // 图片
    @SerializedName("uploadImagesPath")
    private String uploadImagesPath;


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

    public StsResponse getToken() {
        return token;
    }

    public void setToken(StsResponse token) {
        this.token = token;
    }

    public String getUploadTemplatePath() {
        return uploadTemplatePath;
    }

    public void setUploadTemplatePath(String uploadTemplatePath) {
        this.uploadTemplatePath = uploadTemplatePath;
    }

    public String getUploadEventPath() {
        return uploadEventPath;
    }

    public void setUploadEventPath(String uploadEventPath) {
        this.uploadEventPath = uploadEventPath;
    }

    public String getUploadMusicPath() {
        return uploadMusicPath;
    }

    public void setUploadMusicPath(String uploadMusicPath) {
        this.uploadMusicPath = uploadMusicPath;
    }

    public String getUploadImagesPath() {
        return uploadImagesPath;
    }

    public void setUploadImagesPath(String uploadImagesPath) {
        this.uploadImagesPath = uploadImagesPath;
    }

    /**
     * Both T and Z become '-', so text shaped like yyyy-MM-ddTHH:mm:ssZ turns into
     * yyyy-MM-dd-HH:mm:ss-, which matches the pattern. Fractional seconds leave a '.' where the
     * pattern wants '-', so parsing fails. On ParseException the result is 0, not an exception. A
     * null ts throws NullPointerException at the first replace. A new SimpleDateFormat is built
     * per call, so no instance is shared between threads.
     */
    public static long parseTimestamp(String ts) {
        // String.replace swaps every occurrence, not just the first, so a second 'T' or 'Z'
        // anywhere in the text also becomes '-'.
        String formatTs = ts.replace("T", "-");
        formatTs = formatTs.replace("Z", "-");
        // Text carrying an offset such as +08:00 in place of Z keeps that offset after the
        // replacements and does not match this pattern.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss-");
        // Without UTC the fields would be read in the device's zone, and the result would shift by
        // that zone's offset.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 0 doubles as the failure result, so a caller cannot tell a parse failure from the epoch
        // start.
        long time = 0;
        try {
            // SimpleDateFormat is lenient by default, so an hour of 25 rolls over into 01 of the
            // next day instead of failing.
            time = df.parse(formatTs).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Holds the token response; its keys RequestId, AssumedRoleUser and Credentials are
     * capitalized, so lower-case JSON keys would leave these fields null.
     */
    public static class StsResponse {
        @SerializedName("RequestId")
        private String requestId;
        @SerializedName("AssumedRoleUser")
        private AssumedRoleUser assumedRoleUser;
        @SerializedName("Credentials")
        private Credentials credentials;

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public AssumedRoleUser getAssumedRoleUser() {
            return assumedRoleUser;
        }

        public void setAssumedRoleUser(AssumedRoleUser assumedRoleUser) {
            this.assumedRoleUser = assumedRoleUser;
        }

        public Credentials getCredentials() {
            return credentials;
        }

        public void setCredentials(Credentials credentials) {
            this.credentials = credentials;
        }
    }


    /**
     * All four values are kept as raw strings; Expiration stays text and needs a separate
     * conversion, such as parseTimestamp when it matches that shape, to become milliseconds.
     */
    public static class Credentials {
        @SerializedName("AccessKeySecret")
        private String accessKeySecret;
        @SerializedName("AccessKeyId")
        private String accessKeyId;
        @SerializedName("Expiration")
        private String expiration;
        @SerializedName("SecurityToken")
        private String securityToken;

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public void setAccessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
        }

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public void setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
        }

        public String getExpiration() {
            return expiration;
        }

        public void setExpiration(String expiration) {
            this.expiration = expiration;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public void setSecurityToken(String securityToken) {
            this.securityToken = securityToken;
        }
    }

    /**
     * Maps the AssumedRoleId and Arn keys of the token response as plain strings.
     */
    public static class AssumedRoleUser {
        @SerializedName("AssumedRoleId")
        private String assumedRoleId;
        @SerializedName("Arn")
        private String arn;

        public String getAssumedRoleId() {
            return assumedRoleId;
        }

        public void setAssumedRoleId(String assumedRoleId) {
            this.assumedRoleId = assumedRoleId;
        }

        public String getArn() {
            return arn;
        }

        public void setArn(String arn) {
            this.arn = arn;
        }
    }


}
