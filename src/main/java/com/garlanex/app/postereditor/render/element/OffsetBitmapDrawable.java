/*
 * Draws a bitmap in one of two modes. By default the whole bitmap is stretched into the area from
 * (offsetX, offsetY) to (width, height); once any source-rect setter is called, that part of the
 * bitmap, or all of it while the rect is empty, is stretched into the drawable's bounds and the
 * offsets are ignored. Both modes add anti-aliasing and bitmap filtering through a shared draw
 * filter.
 */
package com.garlanex.app.postereditor.render.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 按偏移量或源区域绘制图片
 */
public class OffsetBitmapDrawable extends Drawable {
    public final static PaintFlagsDrawFilter DRAW_FILTER = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int offsetX;
    private int offsetY;
    private int width;
    private int height;
    private int color;
    private Paint paint;
    private Bitmap bitmap;
    /**
     * Set by every rect setter and never cleared in this class, so drawing cannot return to the
     * offset mode.
     */
    private boolean useRect;
    private Rect tempRect;
    private Rect rect;


    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public OffsetBitmapDrawable(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        rect = new Rect();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSourceRect(int left, int top, int width, int height) {
        rect.set(left, top, left + width, top + height);
        useRect = true;
    }
    /**
     * setRight and setBottom set a size measured from the current left or top, while setLeft and
     * setTop move the rect keeping its size; setLeft(10) then setRight(50) on an empty rect gives
     * left 10 and right 60.
     */
    public void setRight(int w) {
        getRect().right = getRect().left + w;
        useRect = true;
    }
    public void setBottom(int h) {
        getRect().bottom = getRect().top + h;
        useRect = true;
    }
    public void setLeft(int l) {
        getRect().offsetTo(l, getRect().top);
        useRect = true;
    }
    public void setTop(int t) {
        getRect().offsetTo(getRect().left, t);
        useRect = true;
    }

    public Rect getRect(){
        return rect;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // Invalidates even when the same bitmap is passed again, so a bitmap changed in place gets
        // redrawn.
        if (this.bitmap == bitmap) {
            invalidateSelf();
        } else {
            this.bitmap = bitmap;
            invalidateSelf();
        }
    }


    @Override
    public void draw(Canvas canvas) {
        if(bitmap != null && !bitmap.isRecycled()) {
            if(!useRect) {
                if(tempRect == null)
                tempRect = new Rect();
                // Example: width 300, height 200 and offset (20, 10) give a 280×190 rect, drawn
                // after translating to cover 20..300 by 10..200.
                tempRect.set(0, 0, width - offsetX, height - offsetY);
                canvas.save();
                canvas.translate(offsetX, offsetY);
                canvas.setDrawFilter(DRAW_FILTER);
                canvas.drawBitmap(bitmap, null, tempRect, paint);
                canvas.restore();
            }else {
                // 未处理 offset 情况
                DrawFilter oldFilter = canvas.getDrawFilter();
                canvas.setDrawFilter(DRAW_FILTER);
                Rect src = null;
                if(!rect.isEmpty()) src = rect;
                canvas.drawBitmap(bitmap, src, getBounds(), paint);
                canvas.setDrawFilter(oldFilter);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reports OPAQUE only when a bitmap without alpha is set. The color
        // itself is never drawn here.
        return (bitmap == null || bitmap.hasAlpha()) ?
                PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }
}
