/*
 * HTTP status codes kept as Strings, so compare them with equals, as in STATUS_OK.equals(code),
 * since == compares references.
 */
package com.garlanex.app.util.network;

public class ResponseCode {

    public static final String STATUS_OK = "200";
    /**
     * 已创建
     */
    public static final String STATUS_CREATED = "201";
    /**
     * 处理中
     */
    public static final String STATUS_ACCEPTED = "202";
    /**
     * 未授权
     */
    public static final String STATUS_UNAUTHORIZED = "401";
    /**
     * Payment required
     */
    public static final String STATUS_PAYMENT_REQUIRED = "402";

    public static final String STATUS_BAD_REQUEST = "400";
    /**
     * Internal server error
     */
    public static final String STATUS_SERVER_ERROR = "500";
}
