/*
 * Unchecked exception whose message is prefixed with "[code=N]:" and which keeps the numeric code
 * privately.
 */
package com.garlanex.app.postereditor.core;

public class ApiException extends RuntimeException {
    private int mCode;

    public ApiException(int code, String detailMessage) {
        this(code, detailMessage, null);
    }

    public ApiException(int code, String detailMessage, Throwable throwable) {
        super("[code=" + code + "]:" + detailMessage, throwable);
        mCode = code;
    }
}
