/*
 * Shows an image with its content clipped to a rounded rectangle and an optional stroke border,
 * both configured from layout attributes read in the constructor. onSizeChanged drops the
 * offscreen bitmap and calls updateClipPath, which rebuilds the rounded path for the new size or
 * clears it when the radius works out to zero. draw then either renders the clipped content
 * through drawClipped into that bitmap and copies it to the screen, or draws normally, and finally
 * strokes the border. The path and the bitmap are shared state that only exist after a size change
 * has produced a positive radius.
 */
package com.garlanex.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garlanex.app.R;

public class AvatarView extends ImageView {

    private float cornerRadius;
    private float borderWidth;
    private int borderColor;
    private Path clipPath;
    private Paint borderPaint;
    private Bitmap cachedBitmap;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AvatarView);
            // attribute indices: 0 corner radius, 1 border width, 2 border color
            cornerRadius = typedArray.getDimensionPixelOffset(0, 0);
            borderWidth = typedArray.getDimensionPixelSize(1, 0);
            borderColor = typedArray.getColor(2, Color.TRANSPARENT);
            typedArray.recycle();
        }
        // Renders this view through a software layer rather than through hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void draw(Canvas canvas) {
        if (clipPath != null) {
            // The clipped content is rendered into the cache bitmap on every frame; the bitmap is
            // reused until onSizeChanged drops it. clipPath only exists when width is at least 2.
            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            }
            // The bitmap is reused between frames, so it is cleared first; otherwise pixels from
            // the previous frame would blend with any transparent parts of the new one.
            cachedBitmap.eraseColor(Color.TRANSPARENT);
            Canvas cachedCanvas = new Canvas(cachedBitmap);
            drawClipped(cachedCanvas);
            canvas.drawBitmap(cachedBitmap, 0, 0, null);
        } else {
            super.draw(canvas);
        }
        if (borderWidth > 0) {
            if (borderPaint == null) {
                borderPaint = new Paint();
                borderPaint.setAntiAlias(true);
            }
            // Style, width and color are reapplied on every frame, so the paint always matches the
            // current field values.
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            if (clipPath != null) {
                canvas.drawPath(clipPath, borderPaint);
            } else {
                // A stroke is centred on its outline, so insetting by half the width keeps all of
                // it inside the view: with a width of 4 the rectangle starts at 2 and the stroke
                // covers 0 to 4.
                float halfBorderWidth = borderWidth / 2;
                canvas.drawRect(halfBorderWidth, halfBorderWidth, getWidth() - halfBorderWidth, getHeight() - halfBorderWidth, borderPaint);
            }
        }
    }

    /**
     * save and restore keep the clip from affecting any later drawing on the same canvas.
     */
    private void drawClipped(Canvas canvas) {
        canvas.save();
        if (clipPath != null && !clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Frees the bitmap sized for the old dimensions so that draw allocates one matching the
        // new width and height.
        if (!(cachedBitmap == null || cachedBitmap.isRecycled())) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        updateClipPath();
    }

    private void updateClipPath() {
        float realCornerRadius = cornerRadius;
        int width = getWidth();
        int height = getHeight();
        // The cap uses only the width, with integer division: a width of 100 and a radius of 80
        // gives 50, while a width of 1 gives 0 and so disables clipping.
        if (realCornerRadius > width / 2) {
            realCornerRadius = width / 2;
        }
        if (realCornerRadius > 0) {
            if (clipPath == null) {
                clipPath = new Path();
            }
            clipPath.reset();
            float halfBorderWidth = borderWidth / 2;
            // Insetting by half the border width puts the path on the centre line of the stroked
            // border, so content beyond it is clipped away.
            RectF rectF = new RectF(halfBorderWidth, halfBorderWidth, width - halfBorderWidth, height - halfBorderWidth);
            clipPath.addRoundRect(rectF, realCornerRadius, realCornerRadius, Path.Direction.CCW);
        } else {
            // With no rounding there is nothing to clip, so the offscreen bitmap is freed and draw
            // goes back to drawing straight onto the screen canvas.
            clipPath = null;
            if (cachedBitmap != null) {
                cachedBitmap.recycle();
            }
            cachedBitmap = null;
        }
    }
}
