/*
 * Gson adapter that reads doubles leniently and writes them by wrapping the value in a
 * JsonPrimitive. An element whose string form is empty or the text "null" becomes 0.0, and
 * anything else goes through getAsDouble.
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

public class DoubleAdapter implements JsonDeserializer, JsonSerializer<Double> {

    @Override
    public Double deserialize(JsonElement value, Type type, JsonDeserializationContext jdc) throws JsonParseException {
        Double f;
        try {
            // If getAsString itself throws, the exception is swallowed and numeric parsing below
            // is tried instead.
            if (value.getAsString().equals("") || value.getAsString().equals("null")) {
                return 0d;
            }
        } catch (Exception ignore) {
        }
        try {
            f = value.getAsDouble();
        } catch (NumberFormatException e) {
            // Only NumberFormatException is rewrapped, so a quoted "abc" surfaces as
            // JsonSyntaxException while a quoted "2.5" yields 2.5.
            throw new JsonSyntaxException(e);
        }
        return f;
    }

    @Override
    public JsonElement serialize(Double value, Type type, JsonSerializationContext jsc) {
        return new JsonPrimitive(value);
    }
}
