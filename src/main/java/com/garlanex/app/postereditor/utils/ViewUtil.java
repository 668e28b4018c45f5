package com.garlanex.app.postereditor.utils;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * View helpers of the poster editor.
 */
public class ViewUtil {

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }

    /**
     * Shadows the text in the given colour; a fully transparent colour removes the shadow.
     */
    public static void setTextShadow(TextView textView, int shadowColor) {
        if ((shadowColor >>> 24) == 0) {
            textView.setShadowLayer(0, 0, 0, 0);
        } else {
            float density = textView.getResources().getDisplayMetrics().density;
            textView.setShadowLayer(2 * density, density, density, shadowColor);
        }
    }

    /**
     * Sends a tap (down and up) to the centre of the view, as a finger would.
     */
    public static void simulateTap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }
}
