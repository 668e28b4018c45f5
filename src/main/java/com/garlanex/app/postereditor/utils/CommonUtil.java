package com.garlanex.app.postereditor.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.Map;
import java.util.UUID;

/**
 * Small helpers of the poster editor: dp sizes, number conversion and style lookups.
 */
public class CommonUtil {

    /**
     * dp to px with the system display density.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPxWithContext(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A number or numeric string as Double; null when it is neither.
     */
    public static Double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A number or numeric string as Integer (fractions cut off); null when it is neither.
     */
    public static Integer toInteger(Object value) {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        Double d = toDouble(value);
        return d == null ? null : d.intValue();
    }

    /**
     * The price or number in text, 0 when it is empty or not a number.
     */
    public static float parseFloat(String text) {
        Double d = toDouble(text);
        return d == null ? 0f : d.floatValue();
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getString(Map<String, ?> map, String key, String defaultValue) {
        Object value = map.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static int getInt(Map<String, ?> map, String key, int defaultValue) {
        Integer value = toInteger(map.get(key));
        return value == null ? defaultValue : value;
    }

    public static double getDouble(Map<String, ?> map, String key, double defaultValue) {
        Double value = toDouble(map.get(key));
        return value == null ? defaultValue : value;
    }

    /**
     * Marks a point of interest in the code; does nothing.
     */
    public static void noOp() {
    }

    /**
     * Marks the end of a traced step under the given label; does nothing and gives 0.
     */
    public static float placeholderFloat(String label) {
        return 0f;
    }
}
