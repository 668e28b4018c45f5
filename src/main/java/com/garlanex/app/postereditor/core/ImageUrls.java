/*
 * Builds absolute API, image and font URLs from hosts held in ApiUrls. resizeImageUrl first gives
 * a relative path a host, then adds a width request: a "_Nw" suffix when the URL has '@',
 * otherwise an OSS image-processing resize step. A width of 0 or less leaves the URL as it is
 * after the host step.
 */
package com.garlanex.app.postereditor.core;

import com.garlanex.app.util.network.ApiUrls;

import java.util.Locale;

public class ImageUrls {

    public static final String API_VERSION = "v1";

    public static final String formatApiUrl(String path, final Object... args) {
        return ApiUrls.baseUrl + String.format(Locale.ENGLISH, path, args);
    }

    public static String resizeImageUrl(String url, int width) {
        if (url == null) {
            return null;
        }
        if (!url.matches("http[s]?://.*") && !url.matches("file://.*")) {
            if (ApiUrls.useReleaseHost){
                url = ApiUrls.imageHostPath + url;
            }else{
                url = ApiUrls.imageHost + url;
            }
        }
        int i = url.indexOf('@');
        if (i > -1) {
            if (width > 0) {
                // e.g. "a.jpg@1e" with width 300 becomes "a.jpg@1e_300w".
                url = String.format("%s_%dw", url, width);
            }
        } else if (width > 0) {
            // With an existing processing key, the resize step goes right before the next '&',
            // e.g. "?x-oss-process=image&t=1" becomes "?x-oss-process=image/resize,w_300&t=1";
            // with no later '&' it is appended at the end.
            i = url.indexOf("x-oss-process=image");
            if (i > -1) {
                i++;
                i = url.indexOf('&', i);
                if (i > 0) {
                    String sb = url.substring(0, i);
                    if (width > 0) {
                        sb += "/resize,w_" + width;
                    }
                    sb += url.substring(i);
                    url = sb;
                } else {
                    url += "/resize,w_" + width;
                }
            } else {
                // Adds the processing key after '?' or '&', depending on whether the URL already
                // has a query.
                i = url.indexOf('?');
                if (i == -1) {
                    url += "?";
                } else {
                    url += "&";
                }
                url += "x-oss-process=image";
                if (width > 0) {
                    url += "/resize,w_" + width;
                }
            }
        }
        return url;
    }

    public static String toAbsoluteUrl(String path) {
        // Null stays null; only paths without an http, https or file scheme get one of two font
        // hosts, chosen by the flag.
        if (path != null && !path.matches("http[s]?://.*") && !path.matches("file://.*")) {
            if(ApiUrls.useReleaseHost){
                path = ApiUrls.testFontHost + path;
            }else{
                path = ApiUrls.fontHost + path;
            }
        }
        return path;
    }
}
