/*
 * Draws a background by filling its bounds with one color and then, by mode, drawing a bitmap
 * stretched into a destination rect or repeated as square tiles. Alpha changes reach only the
 * bitmap paint and color filters only the fill paint; modes other than stretch and tile draw the
 * fill alone.
 */
package com.garlanex.app.postereditor.render.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class BackgroundDrawable extends Drawable {

    // 单色填充
    public static final int MODE_SOLID = 0;
    // 拉伸
    public static final int MODE_STRETCH = 1;
    // 平铺
    public static final int MODE_TILE = 3;
    private Paint fillPaint;
    private int color;
    /**
     * Tile side as a fraction of the bounds width; setTileScale keeps it within 0.1 to 1.
     */
    private float tileScale = 0.5f;
    private int mode;
    private Rect destRect;
    private Bitmap bitmap;
    private Paint bitmapPaint;
    private RectF tileRect;
    private Rect tempRect;

    public BackgroundDrawable(){
        fillPaint = new Paint();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        tileRect = new RectF();
        tempRect = new Rect();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        fillPaint.setColor(color);

        canvas.drawRect(bounds, fillPaint);
        switch (mode){
            case MODE_STRETCH:
                // A missing or recycled bitmap leaves only the color fill.
                if(bitmap == null || bitmap.isRecycled()) return;
                canvas.drawBitmap(bitmap, null, destRect, bitmapPaint);
                break;
            case MODE_TILE:
                if(bitmap == null || bitmap.isRecycled()) return;
                drawTiles(canvas);
                break;
            default:
                //暂时忽略
                break;
        }
    }

    /**
     * Tiles are squares whose side is tileScale times the bounds width; a bounds-sized rect is
     * moved to start at minus the center and the canvas is translated by the center, so the grid
     * starts at the canvas origin. Example: bounds 0,0,200,100 and scale 0.5 give 100 px tiles at
     * x -100 and 0 and y -50, which land on 0..200 by 0..100 after translating.
     */
    protected void drawTiles(Canvas canvas) {
        if(bitmap == null || bitmap.isRecycled()) return;
        Rect rect = tempRect;
        rect.set(getBounds());
        int cx  = rect.centerX();
        int cy  = rect.centerY();

        rect.offsetTo(-cx, -cy);
        float width = rect.width() * tileScale;

        tileRect.set(0, 0, width, width);

        float tw = tileRect.width();
        float th = tileRect.height();

        canvas.translate(cx, cy);
        // Math.max forces at least one pixel of progress, so a tile narrower than one pixel cannot
        // loop forever.
        for (int x = rect.left; x < rect.right; x = Math.max(x + 1, (int) (x + tw))) {
            for (int y = rect.top; y < rect.bottom; y = Math.max(y + 1, (int) (y + th))) {
                tileRect.offsetTo(x, y);
                canvas.drawBitmap(bitmap, null, tileRect, bitmapPaint);
            }
        }
        // Undoes the translate so later drawing on the same canvas is not shifted.
        canvas.translate(-cx, -cy);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        bitmapPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidateSelf();
    }
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setDestRect(Rect destRect) {
        // Kept by reference and used only in stretch mode; setting it does not invalidate.
        this.destRect = destRect;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidateSelf();
    }

    public float getTileScale() {
        return tileScale;
    }

    public void setTileScale(float tileScale) {
        if(tileScale < 0.1f) tileScale = 0.1f;
        else if(tileScale > 1f) tileScale = 1f;
        this.tileScale = tileScale;
        invalidateSelf();
    }
}
