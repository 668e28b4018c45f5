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

/**
 * Reads an empty string or the text "null" as 0. A quoted number such as "12" still parses to 12.
 */
public class LongAdapter implements JsonDeserializer, JsonSerializer<Long> {

    @Override
    public Long deserialize(JsonElement value, Type type, JsonDeserializationContext jdc) throws JsonParseException {
        Long i;
        try {
            // getAsString throws for objects and arrays. That is ignored here so the parse below
            // decides what happens.
            if (value.getAsString().equals("") || value.getAsString().equals("null")) {
                return 0l;
            }
        } catch (Exception ignore) {
        }
        try {
            // A non-numeric string becomes JsonSyntaxException. Other exceptions from getAsLong
            // pass through unchanged.
            i = value.getAsLong();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
        return i;
    }

    @Override
    public JsonElement serialize(Long src, Type type, JsonSerializationContext jsc) {
        return new JsonPrimitive(src);
    }
}
