/*
 * Names the two buyer purposes and maps each one to the lowercase string that getPerpose returns.
 */
package com.garlanex.app.store.pay;

public enum UserPurpose {
    PERSON("person"),
    ENTERPRISE("enterprise");

    private String perpose;

    UserPurpose(String perpose) {
        this.perpose = perpose;
    }

    public String getPerpose() {
        return perpose;
    }
}
