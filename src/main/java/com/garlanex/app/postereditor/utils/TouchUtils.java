package com.garlanex.app.postereditor.utils;

import android.view.MotionEvent;

/**
 * Screen coordinates of any pointer of a touch event (MotionEvent only gives them for the first).
 */
public class TouchUtils {

    public static float getRawX(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex) + event.getRawX() - event.getX();
    }

    public static float getRawY(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex) + event.getRawY() - event.getY();
    }
}
