/*
 * Element is a DataNode that holds one poster item as JSON and accepts only attribute names
 * collected from the String constants of ElementKeys. On load it reads the type and index, writes
 * the index back into the data, and for text elements with a line height below 1 it resets the
 * height to 1 and shifts the top. The index lives both in the field and in the data: setIndex and
 * setAttribute keep the two in step. applyScale multiplies the size, position and font size
 * through the accessor, and zIndex is a separate value that is only set and read.
 */
package com.garlanex.app.postereditor.model;

import android.support.annotation.NonNull;

import com.garlanex.app.util.json.JsonException;
import com.garlanex.app.util.json.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

public class Element extends DataNode {

    private static final String INDEX_KEY = "index";

    private Poster page;

    // 允许的属性名：ElementKeys 中所有 public static final 的 String 值
    protected static Set<String> supportedKeys = new HashSet<>();
    static {
        // getFields returns only public fields, and interface constants are implicitly public
        // static final, so the type check below is what drops non-String members; values shared by
        // two constants, such as "con", become one set entry.
        Field[] fields = ElementKeys.class.getFields();
        for(Field f : fields) {
            int modify = f.getModifiers();
            if(!Modifier.isFinal(modify) || !Modifier.isStatic(modify) || !Modifier.isPublic(modify)
                || f.getType() != String.class) {
                continue;
            }
            try {
                // The fields are static, so get(null) reads them without an instance.
                supportedKeys.add((String) f.get(null));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }


    private String type;
    /**
     * -1 means no index yet; onLoad keeps it when the JSON has no index key, and setAttribute
     * resets to it when given null.
     */
    int index = -1;
    private int zIndex;

    public Element(JsonObject json) {
        super(json);
    }

    public Element() {
    }

    public String getType() {
        return type;
    }

    @Override
    protected boolean isAttributeAllowed(String key) {
        return supportedKeys.contains(key);
    }

    /**
     *  有直接改变 index 的请调用此处
     */
    public void setIndex(int i) {
        // A changed index goes through setAttribute, which also updates the field; an unchanged
        // one is only passed to accessor.getObject. With no accessor, only the field changes.
        boolean dirty = this.index != i;
        this.index = i;
        PropertyMap accessor = getAccessor();
        if(accessor != null) {
            if(dirty) {
                setAttribute(getIndexKey(), i);
            } else {
                accessor.getObject(getIndexKey(), i);
            }
        }
    }

    public void setPage(Poster poster) {
        this.page = poster;
    }

    public Poster getPage() {
        return page;
    }

    public int getIndex() {
        return index;
    }


    @Override
    protected void onLoad() {
        super.onLoad();
        JsonObject json = getData();
        type = json.optString(ElementKeys.keyType);
        // The current field value is the fallback, and writing it back means the data always holds
        // the index key afterwards, even as -1.
        index = json.optInt(getIndexKey(), index);
        try {
            json.putOpt(getIndexKey(), index);
        } catch (JsonException e) {
            //ignore
        }
        if(ElementType.TYPE_TEXT.equals(type)) {
            double oldLineHeight = json.optDouble(ElementKeys.keyLineHeight, 1.0D);
            //Transfer old lineHeight to new
            if(oldLineHeight < 1.0D) {
                try {
                    json.put(ElementKeys.keyLineHeight, 1.0D);
                    double fontSize = json.getDouble(ElementKeys.keyFontSize);
                    json.put(ElementKeys.keyTop, json.getDouble(ElementKeys.keyTop) - (1.0D-oldLineHeight) * fontSize/2F);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @NonNull
    protected String getIndexKey() {
        // Both onLoad and setAttribute read the key through this method, so a subclass that
        // overrides it moves both together.
        return INDEX_KEY;
    }


    @Override
    public Object setAttribute(String key, Object value) {
        if(getIndexKey().equals(key)) {
            // A non-null value must be an Integer; any other boxed type makes the cast throw
            // ClassCastException.
            index = value == null ? -1 : (int) value;
        }
        return super.setAttribute(key, value);
    }

    @Override
    protected void applyScale(float scale) {
        scaleFields(getAccessor(), scale, ElementKeys.keyWidth
                , ElementKeys.keyHeight, ElementKeys.keyLeft, ElementKeys.keyTop, ElementKeys.keyFontSize);
    }

    public static void scaleFields(@NonNull PropertyMap map, float scale, @NonNull String... keys) {
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            // Missing or zero values, read with a default of 0, are left alone; for example w =
            // 100 at scale 0.5 is written back as 50.
            float value = map.getFloat(key, 0.0F);
            if( value != 0.0F ) {
                map.getObject(key, Float.valueOf(value * scale));
            }
        }
    }

    /**
     * zIndex is independent of index and is never loaded from JSON here; GroupElement.findByZIndex
     * matches on it.
     */
    public void setZIndex(int i) {
        this.zIndex = i;

    }

    public int getZIndex() {
        return this.zIndex;
    }
}
