/*
 * Plain mutable pair of a string key and a string value; both start null and nothing checks them.
 */
package com.garlanex.app.postereditor.resource.model;

public class KeyValueItem {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
