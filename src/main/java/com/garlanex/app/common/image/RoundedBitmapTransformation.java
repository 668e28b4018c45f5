/*
 * Wraps a bitmap into a rounded rectangle for Picasso. It draws the source through a clamped
 * shader into a new transparent ARGB_8888 bitmap of the same size, inset by the margin, and then
 * recycles the source. key() includes both radius and margin, so instances with different settings
 * get separate cache entries.
 */
package com.garlanex.app.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedBitmapTransformation implements Transformation {

    private final int radius;
    private final int margin;

    public RoundedBitmapTransformation(final int radius, final int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        // a radius of -1 means half of the bitmap's size
        int rx = radius;
        int ry = radius;
        // Each axis is resolved on its own. For example, a radius of -1 on a 200x100 bitmap gives
        // rx=100 and ry=50, which makes an elliptical outline.
        if(rx == -1)
            rx = source.getWidth() / 2;
        if(ry == -1)
            ry = source.getHeight() /2;
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // The shader keeps the source at its original coordinates, so the margin crops the edges
        // rather than scaling the image. The inset band stays transparent.
        RectF rect = new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin);

        canvas.drawRoundRect(rect, rx, ry, paint);

        // Picasso expects the source to be recycled when a different bitmap is returned.
        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }

}
