/*
 * Scales a bitmap to cover its area, keeping the aspect ratio, centering it and letting the longer
 * side overflow. The target rect is built from the origin with the bounds' width and height; alpha
 * and color filters are ignored.
 */
package com.garlanex.app.postereditor.render.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 按比例缩放图片并居中绘制
 */
public class FitBitmapDrawable extends Drawable {
    private RectF dstRect = new RectF();
    private RectF bounds = new RectF();
    private Bitmap bitmap;
    private Paint paint = new Paint();

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        bounds.set(getBounds());
        if (bitmap == null || bitmap.isRecycled()) return;
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // A zero-sized bitmap would divide by zero in the ratios below, so nothing is drawn.
        if (bw == 0 || bh == 0) return;
        float bRatio = (float) bw / (float) bh;
        float bounceRatio = bounds.width() / bounds.height();
        dstRect.setEmpty();
        // Example: a 400×200 bitmap (ratio 2) in 100×100 bounds gets height 100 and width 200,
        // then shifts left by 50 to -50..150, cropping equally on both sides.
        if (bRatio > bounceRatio) {
            dstRect.bottom = dstRect.top + bounds.height();
            dstRect.right = dstRect.left + bw * bounds.height() / bh;
            float w = (dstRect.width() - bounds.width()) / 2f;
            dstRect.offset(-w, 0);
        } else if (bRatio < bounceRatio) {
            dstRect.right = dstRect.left + bounds.width();
            dstRect.bottom = dstRect.top + bh * bounds.width() / bw;
            float h = (dstRect.height() - bounds.height()) / 2f;
            dstRect.offset(0, -h);
        } else {
            dstRect.set(bounds);
        }
        canvas.drawBitmap(bitmap, null, dstRect, paint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
