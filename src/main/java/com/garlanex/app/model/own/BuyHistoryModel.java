/*
 * Gson-mapped row of the purchase history. All five values, amount included, stay the strings the
 * server sends, and they are read-only because there are no setters.
 */
package com.garlanex.app.model.own;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the purchase history.
 */
public class BuyHistoryModel {
    @SerializedName(value = "id")
    private String mId;
    @SerializedName(value = "type_name")
    private String mTypeName;
    /**
     * type_name and type_data are mapped separately, and nothing here combines them.
     */
    @SerializedName(value = "type_data")
    private String mTypeData;
    @SerializedName(value = "datetime")
    private String mDateTime;
    @SerializedName(value = "amount")
    private String mAmount;

    public String getmId() {
        return mId;
    }

    public String getmTypeName() {
        return mTypeName;
    }

    public String getmTypeData() {
        return mTypeData;
    }

    public String getmDateTime() {
        return mDateTime;
    }

    public String getmAmount() {
        return mAmount;
    }
}
