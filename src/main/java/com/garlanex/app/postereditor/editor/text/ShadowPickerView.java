/*
 * Variant of ColorPickerView for choosing a text shadow color. It supplies its own default palette
 * and replaces cell drawing. A color of 0 is drawn as a "none" icon. Any other color draws an item
 * drawable across the top of the cell, scaled to the cell width, and fills the rest of the cell
 * below it with the color.
 */
package com.garlanex.app.postereditor.editor.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.garlanex.app.R;

public class ShadowPickerView extends ColorPickerView {

    /**
     * Has 14 entries, with 0 first for the "none" cell. Being static, it is already available when
     * the superclass constructor calls getDefaultColors.
     */
    private static final int[] SHADOW_COLORS = new int[]{
            0, -13881034, -3288874, -1,
            -4568245, -343606, -604805, -2771453,
            -1645948, -16683852, -4989188, -5397538,
            -6936195, -2715962
    };

    private Drawable noneDrawable;
    private Drawable itemDrawable;

    public ShadowPickerView(Context context) {
        this(context, null, 0);
    }

    public ShadowPickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables(attrs, defStyleAttr);
    }

    @Override
    protected int[] getDefaultColors() {
        return SHADOW_COLORS;
    }

    @SuppressWarnings("deprecation")
    private void initDrawables(AttributeSet attrs, int defStyleAttr) {
        // Assigned after the superclass constructor returns. drawColorCell runs only from onDraw,
        // so the drawables are set by then.
        itemDrawable = getResources().getDrawable(R.drawable.bg_text_shadow_item);
        noneDrawable = getResources().getDrawable(R.drawable.ic_text_shadow_none);
    }

    private Bitmap cachedBitmap;
    private int pendingIndex;


    @Override
    protected void drawColorCell(Canvas canvas, int color, int left, int top, int right, int bottom) {
        // Color 0 is fully transparent and is shown as the "none" icon.
        if (color == 0) {
            noneDrawable.setBounds(left, top, right, bottom);
            noneDrawable.draw(canvas);
        } else {
            // The drawable keeps its aspect ratio at the cell width. For example, a 30 px cell
            // with a 60 × 40 drawable gives a bottom edge of top + 20.
            int h = (int) ((float) (right - left) / itemDrawable.getIntrinsicWidth() * itemDrawable.getIntrinsicHeight() + top);
            itemDrawable.setBounds(left, top, right, h);
            itemDrawable.draw(canvas);
            paint.setColor(color);
            // The color fills only the strip between the drawable and the cell bottom, so nothing
            // shows if the drawable reaches the bottom.
            canvas.drawRect(left, h, right, bottom, paint);
        }
    }
}
