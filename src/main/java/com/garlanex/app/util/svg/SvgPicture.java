/*
 * Holds a recorded Picture with its bounds and an optional clip rectangle. Only code in this
 * package can construct it or set the clip, which stays null until set; getDrawable builds one
 * PictureDrawable on the first call and returns that same drawable afterwards.
 */
package com.garlanex.app.util.svg;

import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

public class SvgPicture {

    private final Picture picture;
    private final RectF bounds;
    private RectF clip = null;

    private PictureDrawable drawable = null;

    SvgPicture(Picture picture, RectF bounds) {
        this.picture = picture;
        this.bounds = bounds;
    }

    void setClip(RectF clip) {
        this.clip = clip;
    }

    public PictureDrawable getDrawable() {
        if (drawable == null) {
            drawable = new PictureDrawable(picture);
        }
        return drawable;
    }

    public Picture getPicture() {
        return picture;
    }

    public RectF getBounds() {
        return bounds;
    }

    public RectF getClip() {
        return clip;
    }

}
