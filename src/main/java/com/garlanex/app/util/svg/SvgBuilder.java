package com.garlanex.app.util.svg;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;

/**
 * Builds a picture of an SVG document at a given size, optionally through colour filters.
 */
public class SvgBuilder {

    private SvgDocument document;
    private ColorFilter fillFilter;
    private ColorFilter strokeFilter;
    private int width;
    private int height;

    public SvgBuilder parse(String source) {
        document = SvgDocument.parse(source);
        document.setOptions(SvgOptions.FILL);
        return this;
    }

    public SvgBuilder setFillFilter(ColorFilter filter) {
        fillFilter = filter;
        return this;
    }

    public SvgBuilder setStrokeFilter(ColorFilter filter) {
        strokeFilter = filter;
        return this;
    }

    public SvgBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * The document stretched to the size; null before parse or without a size. The document is
     * drawn in one pass, so a filter applies to fill and stroke alike (the fill filter when both
     * are set).
     */
    public SvgPicture build() {
        if (document == null || width <= 0 || height <= 0) {
            return null;
        }
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(width, height);
        ColorFilter filter = fillFilter != null ? fillFilter : strokeFilter;
        if (filter != null) {
            Paint paint = new Paint();
            paint.setColorFilter(filter);
            canvas.saveLayer(null, paint);
        }
        document.render(canvas);
        if (filter != null) {
            canvas.restore();
        }
        picture.endRecording();
        return new SvgPicture(picture, new RectF(0, 0, width, height));
    }
}
