/*
 * Turns touches on the selected element into live edits: one finger drags it once past the touch
 * slop, and two fingers scale it around its starting center and rotate it. On release the result
 * is committed to PosterEditor as one update with before and after values. Between down and up the
 * element's attributes are written directly so the render follows the finger. frameRect holds the
 * rectangle at the start of a step and outRect the current one. The transform frame's touch mode
 * decides who owns a gesture, and only modes 0 and 4 let a drag or release through here.
 */
package com.garlanex.app.postereditor.editor.base;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garlanex.app.postereditor.editor.PosterEditor;
import com.garlanex.app.postereditor.model.DataNode;
import com.garlanex.app.postereditor.model.Element;
import com.garlanex.app.postereditor.model.PropertyMap;
import com.garlanex.app.postereditor.render.ElementRender;
import com.garlanex.app.postereditor.utils.touch.MultiTouchTracker;
import com.garlanex.app.postereditor.utils.touch.TouchPoint;
import com.garlanex.app.util.log.Logger;

public class RenderTouchListener implements View.OnTouchListener {

    private static final String TAG = "OnRenderTouchListener";
    private PosterEditor editor;
    /**
     * The order must match initialValues and the values array passed at release, since all three
     * arrays are handed to updateAttributes side by side.
     */
    private final String[] propertyKeys = {"rotate", "left", "top", "w", "h"};
    /**
     * Values captured on ACTION_DOWN, used as the previous state in the committed update.
     */
    private Object[] initialValues;

    /**
     * Tracks up to two pointers; an active count of 1 means drag and 2 means scale/rotate.
     */
    private MultiTouchTracker pointerTracker;

    private boolean dragging;
    //TextView不允许缩放
    private boolean canScale;
    //旋转
    private boolean canRotate;
    // Set once a two-finger scale or rotate has run in the current gesture.
    private boolean transformed;

    private float touchSlop;

    /**
     * Cumulative scale since the last frameRect snapshot, reset to 1 on each down and each pointer
     * down.
     */
    private float scale = 1f;
    /**
     * Running rotation in radians; angleDeg mirrors it in degrees for writing and committing.
     */
    private float angleRad = 0f;
    private float angleDeg = 0f;
    private TouchPoint downPoint = new TouchPoint();

    private RectF frameRect = new RectF();
    private RectF outRect = new RectF();

    public RenderTouchListener(Context context, PosterEditor editor) {
        this.editor = editor;
        this.pointerTracker = new MultiTouchTracker(2);
        pointerTracker.setMaxDistance(0);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        DataNode data = editor.getSelectedElement();
        ElementTransformFrame frame = editor.getTransformFrame();
        ElementRender elementRender = editor.getSelectedRender();
        // Without a selection, a render or a visible transform frame, the touch is not consumed.
        if (data == null || elementRender == null || frame == null
                || frame.getVisibility() != View.VISIBLE)
            return false;
        // Stops ancestors from intercepting once a selected element is being handled.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        try {
            PropertyMap accessor = data.getAccessor();
            MultiTouchTracker tracker = pointerTracker;
            tracker.onTouchEvent(event);
            float x = event.getX();
            float y = event.getY();
            int actionMasked = event.getActionMasked();
            int touchMode = frame.getTouchMode();

            switch (actionMasked) {
                // Snapshots the element and resets gesture state, then returns false so the view's
                // own touch handling also sees the down.
                case MotionEvent.ACTION_DOWN: {
                    float angle = accessor.getFloat("rotate", 0f);
                    canRotate = true;
                    canScale = !isTextElement(data);
                    dragging = false;
                    transformed = false;
                    downPoint.setXY(x, y);
                    float left = accessor.getFloatValue("left");
                    float top = accessor.getFloatValue("top");
                    float w = accessor.getFloatValue("w");
                    float h = accessor.getFloatValue("h");
                    frameRect.set(left, top, left + w, top + h);
                    outRect.set(frameRect);

                    initialValues = new Object[]{angle, left, top, w, h};
                    scale = 1f;
                    // Converts degrees to radians, so 90° gives about 1.5708.
                    angleRad = 0.017453292f * angle;
                    angleDeg = angle;
                    elementRender.markShadowPending();
                    return false;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    //初始化
                    float left = accessor.getFloatValue("left");
                    float top = accessor.getFloatValue("top");
                    float w = accessor.getFloatValue("w");
                    float h = accessor.getFloatValue("h");
                    frameRect.set(left, top, left + w, top + h);
                    outRect.set(frameRect);
                    scale = 1f;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    frame.setTouchMode(0);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Modes other than 0 and 4 mean the frame owns the gesture, so nothing is
                    // committed here.
                    if (touchMode != 0 && touchMode != 4)
                        return false;
                    // A release within 10px of the down point with no two-finger transform counts as
                    // a tap and commits nothing.
                    if (!transformed && downPoint.distanceToXY(x, y) < 10) {
                        return false;
                    }

                    Log.i(TAG, "onTouch.up:mOutRect=" + outRect);
                    elementRender.refreshShadow();

                    float left = outRect.left;
                    float top = outRect.top;
                    float w = outRect.width();
                    float h = outRect.height();

                    // Commits all five keys at once, with the down-time values as the previous
                    // state and the angle folded into 0..360.
                    editor.updateAttributes(propertyKeys, new Object[]{normalizeAngle(angleDeg), left, top, w, h}, initialValues);
                    // Clearing the rects makes the next gesture start from fresh snapshots.
                    frameRect.setEmpty();
                    outRect.setEmpty();
                    return true;
                }
            }

            if (tracker.getActiveCount() == 1) { //拖拽
                if (!dragging) {
                    // A drag starts only once the finger moves beyond the system touch slop. The
                    // rectangle is re-read at that moment, so the move that crosses the slop is
                    // not applied.
                    if (downPoint.distanceToXY(x, y) > touchSlop) {
                        dragging = true;
                        //初始化
                        float left = accessor.getFloatValue("left");
                        float top = accessor.getFloatValue("top");
                        float w = accessor.getFloatValue("w");
                        float h = accessor.getFloatValue("h");
                        frameRect.set(left, top, left + w, top + h);
                        outRect.set(frameRect);
                    }
                } else { //位置偏移
                    // Each move shifts outRect by pointer 0's delta. The shift happens before the
                    // touch-mode check, so outRect keeps moving even while the frame owns the
                    // gesture.
                    TouchPoint delta = tracker.getDelta(0);
                    outRect.offset(delta.getX(), delta.getY());
                    Log.i(TAG, "move:mOutRect=" + outRect);
                    if (touchMode != 0 && touchMode != 4) {
                        Log.i(TAG, "touch,mResizeFrame.touchMode!=NONE,event=" + event);
                        return false;
                    }

                    data.setAttribute("top", outRect.top);
                    data.setAttribute("left", outRect.left);
                }
            } else if (tracker.getActiveCount() == 2) {
                if (canScale || canRotate) {
                    transformed = true;
                    // now is the current vector between the two pointers and prev the tracker's
                    // reference vector. Their length ratio updates the scale, so a ratio of
                    // 150/100 multiplies it by 1.5.
                    TouchPoint now = tracker.getCurrentDelta(0, 1);
                    TouchPoint prev = tracker.getBestDelta(0, 1);

                    float nowLength = now.length();
                    float preLength = prev.length();
                    // Text elements skip scaling because canScale is false for "ptext", but they
                    // still rotate. A zero-length reference vector is skipped to avoid division by
                    // zero.
                    if (preLength != 0 && canScale) {
                        scale = scale * (nowLength / preLength);
                        applyScale(scale);
                    }

                    //angle
                    if (canRotate) {
                        // Subtracts the angle between the two vectors from the running angle;
                        // 57.295776 converts radians back to degrees.
                        angleRad -= TouchPoint.angle(now, prev);
                        angleDeg = 57.295776f * angleRad;
                        data.setAttribute("rotate", normalizeAngle(angleDeg));
                    }

                    Logger.d(TAG, "mScale=" + scale);
                    Logger.d(TAG, "angle=" + angleDeg);
                }
            }
        } catch (Throwable e) {
            // Any failure during the gesture is logged, and the event is still reported as
            // handled.
            Log.e(TAG, "onTouch", e);
        }
        return true;
    }


    /**
     * Rescales from frameRect, the snapshot taken at pointer down, rather than from outRect, so
     * scale acts as the total factor since that snapshot.
     */
    private void applyScale(float scale) {
        Element data = editor.getSelectedElement();
        //同步调整，初始frameRect中心点不变
        ElementUtils.scaleRectAroundCenter(frameRect, scale, outRect);
        data.setAttribute("left", outRect.left);
        data.setAttribute("top", outRect.top);
        data.setAttribute("w", outRect.width());
        data.setAttribute("h", outRect.height());
    }


    private boolean isTextElement(DataNode dataNode) {
        return ElementUtils.isTextType(dataNode.getAccessor().getString("type"));
    }


    /**
     * Folds an angle into 0..360: 370 becomes 10 and -30 becomes 330, while exactly 0 or 360 stay
     * as they are and -360 becomes 360.
     */
    private static float normalizeAngle(float angle) {
        if (angle > 360) {
            angle = angle % 360;
        } else if (angle < 0) {
            angle = 360 - (-angle % 360);
        }
        return angle;
    }

}
