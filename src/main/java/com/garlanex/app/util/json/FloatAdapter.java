/*
 * Gson adapter that reads floats leniently and writes them by wrapping the value in a
 * JsonPrimitive. An element whose string form is empty or the text "null" becomes 0f, and anything
 * else goes through getAsFloat.
 */
package com.garlanex.app.util.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class FloatAdapter implements JsonDeserializer, JsonSerializer<Float> {

    @Override
    public Float deserialize(JsonElement value, Type type, JsonDeserializationContext jdc) throws JsonParseException {
        Float f;
        try {
            // If getAsString itself throws, the exception is swallowed and numeric parsing below
            // is tried instead.
            if (value.getAsString().equals("") || value.getAsString().equals("null")) {
                return 0f;
            }
        } catch (Exception ignore) {
        }
        try {
            f = value.getAsFloat();
        } catch (NumberFormatException e) {
            // Only NumberFormatException is rewrapped, so a quoted "x1" surfaces as
            // JsonSyntaxException while a quoted "2.5" yields 2.5f.
            throw new JsonSyntaxException(e);
        }
        return f;
    }

    @Override
    public JsonElement serialize(Float src, Type type, JsonSerializationContext jsc) {
        return new JsonPrimitive(src);
    }

}
