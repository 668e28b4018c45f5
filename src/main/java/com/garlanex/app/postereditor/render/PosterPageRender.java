/*
 * Adds two overlays to the page: a net mask stretched over the background area and a second
 * drawable pinned near the bottom-left corner. On-screen drawing shows both only while no snapshot
 * runs, whereas drawSelf adds only the corner drawable.
 */
package com.garlanex.app.postereditor.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

import com.garlanex.app.R;

public class PosterPageRender extends PageRender {

    private Drawable netMaskDrawable;
    private Drawable waterMaskDrawable;
    private int borderPx;

    public PosterPageRender(Context context) {
        super(context);
        netMaskDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.bmp_poster_editor_net_mask, null);
        waterMaskDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.img_paster_water_mask, null);
        borderPx = (int) (BORDER_DP * getResources().getDisplayMetrics().density);
    }

    public static final int BORDER_DP = 2;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!isSnapshotRunning()) {
            // Sized from the width on a 750 scale, so at width 750 it is 94 by 44, inset by
            // borderPx from the left and bottom; skipped during a snapshot, so the bounds keep
            // their previous values.
            int rHeight = (int) (44f * w / 750);
            int rWidth = (int) (94f * w / 750);
            int top = h - rHeight - borderPx;
            int left = borderPx;
            waterMaskDrawable.setBounds(left, top, left + rWidth, top + rHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!isSnapshotRunning()) {
            netMaskDrawable.setBounds(0, 0, getBGWidth(), getBGHeight());
            netMaskDrawable.draw(canvas);
            waterMaskDrawable.draw(canvas);
        }
    }

    @Override
    public void drawSelf(Canvas canvas) {
        super.drawSelf(canvas);
        waterMaskDrawable.draw(canvas);
    }

}
