/*
 * Draws a bitmap and a solid fill, clipped to a copy of a path that is scaled and centered to fit
 * the drawable's bounds, with an optional outline. setPath records the path's own bounds.
 * onBoundsChange and setStrokeWidth compute the drawing area, inset by half the stroke.
 * updateMatrix turns both into clipPath, which draw uses for clipping and stroking. When the
 * bounds are empty, no transform is built, and draw returns early while the path has empty bounds.
 */
package com.garlanex.app.postereditor.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.garlanex.app.util.log.Logger;

public class PathDrawable extends Drawable {

    private Paint fillPaint = new Paint();

    private Path path;
    private Path clipPath;
    /**
     * Bounds of the untransformed path; they set the origin shift and scale in updateMatrix.
     */
    private RectF pathBounds;
    private int strokeWidth;
    /**
     * Drawable bounds inset by half the stroke width, so the outline stays inside the bounds.
     */
    private RectF drawBounds;
    private int strokeColor;
    private Paint strokePaint;
    private Matrix matrix;
    private Bitmap bitmap;
    private boolean fillOnTop;


    public PathDrawable(Path path) {
        super();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);
        fillPaint.setAntiAlias(true);

        pathBounds = new RectF();
        drawBounds = new RectF();
        clipPath = new Path();
        setPath(path);
    }


    /**
     * A null path is ignored, and the previous path stays in use.
     */
    public void setPath(Path p) {
        if (p != null) {
            path = new Path(p);
            path.computeBounds(pathBounds, false);
            Logger.d("PathDrawable", "path bound=" + pathBounds);
            updateMatrix();
            invalidateSelf();
        }
    }


    public Path getPath() {
        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        if (clipPath == null || pathBounds.isEmpty()) {
            return;
        }
        Logger.log("PathDrawable", "draw:bound=" + drawBounds);
        canvas.save();
        // The fill and bitmap are limited to the fitted path.
        canvas.clipPath(clipPath);
        if (!fillOnTop) {
            canvas.drawRect(drawBounds, fillPaint);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            // The bitmap is stretched to the full bounds, not the inset area, and then clipped.
            canvas.drawBitmap(bitmap, null, getBounds(), null);
        }
        if (fillOnTop) {
            canvas.drawRect(drawBounds, fillPaint);
        }
        canvas.restore();

        // Drawn after restore so the outline is not clipped; half of its width lies outside the
        // path edge.
        if (strokeWidth > 0) {
            if (strokePaint == null) {
                strokePaint = new Paint();
            }
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(clipPath, strokePaint);
        }

    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        drawBounds.set(bounds);
        // For example, a stroke of 4 on 100×100 bounds leaves 96×96 starting at 2,2.
        drawBounds.inset(strokeWidth / 2f, strokeWidth / 2f);
        updateMatrix();
    }

    private void updateMatrix() {
        // Without bounds there is no target, so clipPath keeps its previous shape.
        if (getBounds().isEmpty()) {
            return;
        }
        if (matrix == null) {
            matrix = new Matrix();
        }
        matrix.reset();

        matrix.setTranslate(-pathBounds.left, -pathBounds.top);

        float pw = pathBounds.width();
        float ph = pathBounds.height();
        // Fits whichever side limits the scale and centers on both axes. A 200×100 path in
        // 100×100 bounds scales by 0.5 and shifts down by (100-50)/2 = 25.
        float scale = Math.min(drawBounds.width() / pw, drawBounds.height() / ph);
        matrix.postScale(scale, scale);
        matrix.postTranslate((drawBounds.width() - (scale * pw)) / 2f, (drawBounds.height() - (scale * ph)) / 2f);

        if (path != null) {
            clipPath.reset();
            path.transform(matrix, clipPath);
            // The matrix works from the origin, so the inset top-left is added at the end.
            clipPath.offset(drawBounds.left, drawBounds.top);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the fill is affected; the bitmap and stroke keep full alpha.
        fillPaint.setAlpha(alpha);
        invalidateSelf();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return path == null ? PixelFormat.TRANSPARENT : PixelFormat.TRANSLUCENT;
    }


    /**
     * Returns the live paint, so changes made to it show on the next draw.
     */
    public Paint getFillPaint() {
        return fillPaint;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap b) {
        bitmap = b;
        invalidateSelf();
    }

    /**
     * Recomputes the inset area and clip shape like onBoundsChange, but does not call
     * invalidateSelf.
     */
    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        drawBounds.set(getBounds());
        drawBounds.inset(strokeWidth / 2f, strokeWidth / 2f);
        updateMatrix();
    }

    /**
     * Stored only; draw applies it to the stroke paint on the next draw.
     */
    public void setStrokeColor(int color) {
        this.strokeColor = color;

    }

    public void setFillOnTop(boolean fillOnTop) {
        this.fillOnTop = fillOnTop;
        invalidateSelf();
    }
}
