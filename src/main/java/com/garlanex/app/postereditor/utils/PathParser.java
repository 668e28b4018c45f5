package com.garlanex.app.postereditor.utils;

import android.graphics.Path;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns SVG path data ("M0 0L10 10Z") into a Path. Text holding an SVG path element gives the
 * path of its "d" attribute.
 */
public class PathParser {
    private static final Pattern D_ATTRIBUTE = Pattern.compile("\\sd\\s*=\\s*\"([^\"]*)\"");

    public static Path parsePath(String content) {
        if (content == null) {
            return new Path();
        }
        String data = content.trim();
        if (data.startsWith("<")) {
            Matcher matcher = D_ATTRIBUTE.matcher(data);
            data = matcher.find() ? matcher.group(1) : "";
        }
        return data.isEmpty() ? new Path() : android.support.v4.graphics.PathParser.createPathFromPathData(data);
    }
}
