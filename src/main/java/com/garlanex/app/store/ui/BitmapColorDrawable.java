/*
 * Draws an optional bitmap stretched to the drawable's bounds and then fills the same bounds with
 * a single paint color on top. Alpha and color filter apply only to that overlay, because the
 * bitmap is drawn with no paint.
 */
package com.garlanex.app.store.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class BitmapColorDrawable extends Drawable {
    private Bitmap bitmap;
    private Paint paint = new Paint();

    public BitmapColorDrawable() {
        // The default overlay is opaque white. It covers the bitmap completely until setColor or
        // setAlpha makes it translucent.
        paint.setColor(Color.WHITE);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // A null source rect draws the whole bitmap, scaled to fit the bounds.
            canvas.drawBitmap(bitmap, null, getBounds(), null);
        }
        // the paint color is drawn over the bitmap
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the overlay's alpha can be anything from 0 to 255.
        return PixelFormat.TRANSLUCENT;
    }

    public void setColor(int color) {
        this.paint.setColor(color);
        invalidateSelf();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // A null or recycled bitmap leaves only the overlay rectangle drawn.
        this.bitmap = bitmap;
        invalidateSelf();
    }
}
