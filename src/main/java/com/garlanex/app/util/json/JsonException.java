/*
 * Checked exception the json package throws when parsing, reading or writing a value fails.
 */
package com.garlanex.app.util.json;

/**
 * JSON 解析、取值或写入失败
 */
public class JsonException extends Exception {

    public JsonException(String message) {
        super(message);
    }

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
