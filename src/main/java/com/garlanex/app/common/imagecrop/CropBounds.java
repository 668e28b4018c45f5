package com.garlanex.app.common.imagecrop;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The rectangles of a crop: the image, the crop rectangle, and the outer bounds the image is laid
 * out by (the image itself unless given).
 */
public class CropBounds {

    private final RectF imageBounds;
    private final RectF cropBounds;
    private final RectF outerBounds;

    /**
     * @param imageBounds the image, in its own pixels
     * @param cropBounds  the starting crop rectangle; null means the whole image
     * @param outerBounds the outer bounds; empty means the image bounds
     */
    public CropBounds(RectF imageBounds, RectF cropBounds, Rect outerBounds) {
        this.imageBounds = new RectF(imageBounds);
        this.cropBounds = new RectF(cropBounds != null ? cropBounds : imageBounds);
        this.outerBounds = outerBounds == null || outerBounds.isEmpty() ? new RectF(imageBounds) : new RectF(outerBounds);
    }

    /**
     * Sets the crop rectangle.
     */
    public void setBounds(float left, float top, float right, float bottom) {
        cropBounds.set(left, top, right, bottom);
    }

    public void copyCropBounds(RectF dst) {
        dst.set(cropBounds);
    }

    public void copyImageBounds(RectF dst) {
        dst.set(imageBounds);
    }

    public void roundCropBounds(Rect dst) {
        cropBounds.round(dst);
    }

    public RectF getCropBounds() {
        return new RectF(cropBounds);
    }

    public RectF getImageBounds() {
        return new RectF(imageBounds);
    }

    public RectF getOuterBounds() {
        return new RectF(outerBounds);
    }
}
