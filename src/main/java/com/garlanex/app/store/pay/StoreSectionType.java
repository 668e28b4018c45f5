/*
 * Lists the kinds of store section, each paired with a fixed platform-prefixed string from
 * getType. For example, RANK gives "Android-RANK".
 */
package com.garlanex.app.store.pay;

public enum StoreSectionType {
    TAGS("Android-TAGS"),
    RECOMMEND("Android-RECOMMEND"),
    RANK("Android-RANK"),
    TOPIC("Android-TOPIC"),
    APP_MAKA("Android-APP-MAKER"),
    RECHARGE("Android-APP-RECHARGE");

    private String type;
    StoreSectionType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
