/*
 * Extends the page view with a strip of empty space below the page and a black mask whose alpha
 * can be animated over the page area. Heights passed to setHeight grow by that strip, while the
 * background and mask heights shrink by it, so the page itself keeps its requested size.
 */
package com.garlanex.app.postereditor.render;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.widget.TextView;

public class PagingPageRender extends PageRender {
    public static final String TAG2 = "PagingPageRender";
    public static final int MASK_ALPHA = 77;
    private final TextView indexView;
    private final int bottomPadding;
    ValueAnimator alphaAnimator;
    private int maskAlpha;
    private Paint maskPaint;
    /**
     * Expects an integer animator and passes each value to setMaskAlpha, which redraws.
     */
    private final ValueAnimator.AnimatorUpdateListener alphaUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int alpha = (int) animation.getAnimatedValue();
            Log.d(PageRender.TAG, "onAnimationUpdate:alpha=" + alpha + ", index=" + getIndex());
            setMaskAlpha(alpha);
        }
    };

    public PagingPageRender(Context context) {
        super(context);
        // 23 dp in pixels, rounded: at density 2 this is 46.5, which becomes 46.
        bottomPadding = (int) (23 * context.getResources().getDisplayMetrics().density + 0.5f);
        maskPaint = new Paint();
        // Transparent is black with zero alpha, so setting only the alpha at draw time gives a
        // black mask.
        maskPaint.setColor(Color.TRANSPARENT);
        setActivated(false);
        getInnerView().setPadding(0, 0, 0, bottomPadding);
        indexView = createIndexView();
        if (indexView != null) {
            addView(indexView);
        }
    }

    private TextView createIndexView() {
        return null;
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
    }

    /**
     * Left empty so the activated state is not passed down to child views.
     */
    @Override
    public void dispatchSetActivated(boolean activated) {
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height + bottomPadding);
    }

    @Override
    protected int getBGHeight() {
        return super.getHeight() - bottomPadding;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // During a snapshot nothing is drawn here, on any thread, including the page content.
        if (!isSnapshotRunning()) {
            super.dispatchDraw(canvas);
            if (maskAlpha > 0) {
                maskPaint.setAlpha(maskAlpha);
                canvas.drawRect(0, 0, getBGWidth(), getBGHeight(), maskPaint);
            }
        }
    }

    private void setMaskAlpha(int alpha) {
        this.maskAlpha = alpha;
        invalidate();
    }

    @Override
    public void setIndex(int i) {
        super.setIndex(i);
        if (indexView != null) {
            indexView.setText(String.valueOf(i + 1));
        }
    }
}
