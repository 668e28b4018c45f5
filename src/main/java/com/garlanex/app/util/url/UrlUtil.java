package com.garlanex.app.util.url;

import android.net.Uri;

public class UrlUtil {

    /**
     * True for a url with a scheme, such as "http://host/a.png"; false for a path like "a/b.png".
     */
    public static boolean isAbsoluteUrl(String url) {
        return url != null && Uri.parse(url.trim()).getScheme() != null;
    }
}
