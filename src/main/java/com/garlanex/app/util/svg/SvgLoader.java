/*
 * Contract for fetching, caching, resolving and recoloring SVG text by file name; load reports its
 * outcome asynchronously through LoadCallback, with either the SVG source or an error message.
 */
package com.garlanex.app.util.svg;

import java.util.Map;

public interface SvgLoader {
    void load(String fileName, LoadCallback callback);
    boolean isCached(String fileName);
    String getCached(String fileName);
    String resolveFileName(String fileName);
    void cache(String fileName, String source);
    String replaceColors(String source, Map<String, String> fillMap);

    interface LoadCallback {
        void loadSuccess(String source);
        void loadError(String tip);
    }
}
