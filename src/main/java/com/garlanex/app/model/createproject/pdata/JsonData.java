/*
 * Contract for models that read from a JSONObject, stream to a JsonWriter and convert back to a
 * JSONObject.
 */
package com.garlanex.app.model.createproject.pdata;

import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONObject;

public interface JsonData {

    void readJson(JSONObject json);

    void writeJson(JsonWriter jsonWriter) throws IOException;

    JSONObject toJSONObject();

}
