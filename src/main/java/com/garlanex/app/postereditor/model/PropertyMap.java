/*
 * Declares a keyed accessor over a node's data, with typed getters with and without defaults, raw
 * values, child maps and lists, key iteration and an in-place scale.
 */
package com.garlanex.app.postereditor.model;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Accessor over a node's data. Element.scaleFields and ElementFactory.createPage pass new values
 * to getObject and ignore its result.
 */
public interface PropertyMap {

    Object getRaw(String key);
    Iterator<String> keys();
    PropertyMap getChild(String key);

    float getFloatOrDefault(String key, float def);

    float getFloat(String key, float def);

    float getFloatValue(String key);

    float getFloatAt(String key);

    int getIntValue(String key);

    int getInt(String key, int def);

    int getIntAt(String key);

    boolean getBoolean(String key, boolean def);

    String getString(String key);

    String getStringOrDefault(String key, String def);

    /**
     * Callers pass keys such as "index" and dotted paths like "size.width" from
     * ElementFactory.createPage.
     */
    Object getObject(String key, Object value);

    int getIntOrDefault(String index, int i);

    Map<String, ?> getMap(String key);

    List<?> getList(String key);

    void scale(float scale);
}
