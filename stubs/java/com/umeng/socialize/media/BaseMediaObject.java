// Stand-in for UMeng share's media base: what a share carries besides its text.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    private UMImage mThumb;

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    /**
     * Text another app can receive for this media: a link, a title or a file path.
     */
    public abstract String toShareText();
}
