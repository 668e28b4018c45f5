/*
 * Gson-mapped identity of the assumed role, reading its role id and Arn string from the
 * capitalised JSON keys of the role-assumption reply, with plain accessors.
 */
package com.garlanex.app.common.platform.oss.sts;

import com.google.gson.annotations.SerializedName;

public class AssumedRoleUser {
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
