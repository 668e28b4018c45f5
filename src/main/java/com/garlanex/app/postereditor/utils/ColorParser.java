/*
 * Converts the strings stored in poster data into colour ints, trying hex, then rgb()/rgba(), then
 * "transparent", then plain numbers, and finally colour names through Color.parseColor. Any
 * RuntimeException during parsing, such as a bad number or too few parts, makes it return the
 * default. toHexString goes the other way.
 */
package com.garlanex.app.postereditor.utils;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Reads the colours (and plain numbers) stored in poster data: "#rgb", "#rrggbb", "#aarrggbb",
 * "rgb(r,g,b)", "rgba(r,g,b,a)", colour names, "transparent" and numbers such as "24" or "24px".
 */
public class ColorParser {
    private static final int DEFAULT_COLOR = 0xffdddddd;

    public static int parseColor(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        String text = value.trim().toLowerCase(Locale.US);
        try {
            if (text.startsWith("#")) {
                // "#abc" is expanded to "#aabbcc".
                if (text.length() == 4) {
                    // #rgb -> #rrggbb
                    text = "#" + text.charAt(1) + text.charAt(1) + text.charAt(2) + text.charAt(2)
                            + text.charAt(3) + text.charAt(3);
                }
                return Color.parseColor(text);
            }
            if (text.startsWith("rgb")) {
                // A missing ")" makes the parts run to the end of the text; with a missing "(" the
                // prefix stays in the first part, and its parse fails, giving the default.
                int start = text.indexOf('('), end = text.indexOf(')');
                String[] parts = text.substring(start + 1, end < 0 ? text.length() : end).split(",");
                int r = Math.round(Float.parseFloat(parts[0].trim()));
                int g = Math.round(Float.parseFloat(parts[1].trim()));
                int b = Math.round(Float.parseFloat(parts[2].trim()));
                // Alpha is given as a 0..1 fraction, e.g. 0.5 becomes round(127.5) = 128; without
                // it the colour is opaque.
                int a = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return Color.argb(clamp(a), clamp(r), clamp(g), clamp(b));
            }
            if ("transparent".equals(text)) {
                return Color.TRANSPARENT;
            }
            // "24px" becomes 24, and "-3.7" becomes -3 by truncation; the number itself is
            // returned, not a colour.
            if (text.endsWith("px")) {
                text = text.substring(0, text.length() - 2);
            }
            // Text that is empty here, e.g. "px", throws on charAt and falls back to the default.
            char first = text.charAt(0);
            if (Character.isDigit(first) || first == '-' || first == '.') {
                return (int) Double.parseDouble(text);
            }
            return Color.parseColor(text);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * "#rrggbb" for an opaque colour, "rgba(r,g,b,a)" for a translucent one.
     */
    public static String toHexString(int color) {
        int alpha = Color.alpha(color);
        if (alpha == 255) {
            // The mask drops the alpha and %06x zero-pads, so 0xff00ff00 becomes "#00ff00".
            return String.format(Locale.US, "#%06x", color & 0xffffff);
        }
        // Alpha is rounded to two decimals: 128/255 = 0.50196 becomes 0.5.
        return String.format(Locale.US, "rgba(%d,%d,%d,%s)", Color.red(color), Color.green(color),
                Color.blue(color), Float.toString(Math.round(alpha / 255f * 100) / 100f));
    }

    /**
     * The colour shown where nothing could be drawn.
     */
    public static int getDefaultColor() {
        return DEFAULT_COLOR;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
