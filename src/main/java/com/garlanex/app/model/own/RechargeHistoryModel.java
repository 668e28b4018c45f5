/*
 * Gson-mapped, read-only recharge history row with id, time and amount, all kept as the strings
 * the server sends.
 */
package com.garlanex.app.model.own;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the recharge history.
 */
public class RechargeHistoryModel {
    @SerializedName(value = "id")
    private String mId;
    @SerializedName(value = "datetime")
    private String mDateTime;
    @SerializedName(value = "amount")
    private String mAmount;

    public String getmId() {
        return mId;
    }

    public String getmDateTime() {
        return mDateTime;
    }

    public String getmAmount() {
        return mAmount;
    }
}
