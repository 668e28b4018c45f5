package com.garlanex.app.util.json;

/**
 * JsonObject read from a response body.
 */
public class DJsonObject extends JsonObject {

    public DJsonObject(String json) throws JsonException {
        super(json);
    }
}
