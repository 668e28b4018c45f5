/*
 * Holds one string that Gson reads from the JSON key request_params, exposed through getmOrder and
 * setmOrder.
 */
package com.garlanex.app.model.own;

import com.google.gson.annotations.SerializedName;

public class OrderModel {
    @SerializedName(value = "request_params")
    private String mOrder;

    public String getmOrder() {
        return mOrder;
    }

    public void setmOrder(String mOrder) {
        this.mOrder = mOrder;
    }
}
