/*
 * Gson-mapped temporary credentials from the role-assumption reply: an access key id and secret, a
 * security token and an expiration. All four are kept as raw strings and exposed through plain
 * accessors.
 */
package com.garlanex.app.common.platform.oss.sts;

import com.google.gson.annotations.SerializedName;

public class StsCredentials {
    @SerializedName("AccessKeySecret")
    private String accessKeySecret;
    @SerializedName("AccessKeyId")
    private String accessKeyId;
    /**
     * Kept as the unparsed text of the reply, and nothing in this class reads or compares it.
     * Callers that reuse the credentials must interpret it themselves.
     */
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
