package com.garlanex.app.store.model;

/**
 * The signed order string handed to the Alipay SDK.
 */
public class AliPayModel {
    private String param;

    public String getParam() {
        return param;
    }
}
