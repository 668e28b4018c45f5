/*
 * Gson-mapped model of a role-assumption reply, nesting the assumed identity and the temporary
 * credentials. SerializedName binds the capitalised JSON keys to camel-case fields, and plain
 * getters and setters expose them.
 */
package com.garlanex.app.common.platform.oss.sts;

import com.google.gson.annotations.SerializedName;

/**
 * sts_token.
 */

public class AssumeRoleResponse {
    @SerializedName("RequestId")
    private String requestId;
    @SerializedName("AssumedRoleUser")
    private AssumedRoleUser assumedRoleUser;
    /**
     * Holds the key pair, the security token and the expiration used for temporary access. Gson
     * leaves it null when the reply has no Credentials key.
     */
    @SerializedName("Credentials")
    private StsCredentials credentials;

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

    public StsCredentials getCredentials() {
        return credentials;
    }

    public void setCredentials(StsCredentials credentials) {
        this.credentials = credentials;
    }
}
