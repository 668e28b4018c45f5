/*
 * Mutable record of one touch gesture: its view, start point, two pointer ids (-1 until set),
 * start distance and angle, and a mode that starts at 0.
 */
package com.garlanex.app.util.io;

import android.view.View;

public class TouchState {
    public static final int MODE_DRAG = 1;
    public static final int MODE_ZOOM = 2;

    public View view;
    public float startX = 0;

    public int pointerId1 = -1;
    public float startY = 0;

    public int pointerId2 = -1;
    public float startDistance = 0;

    public float startAngle = 0;

    public int mode = 0;

}
