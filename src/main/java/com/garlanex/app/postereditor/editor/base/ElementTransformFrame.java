/*
 * Draws a dashed selection outline with optional bitmap handles at its four corners around a
 * poster element, and turns touch gestures on it into scale, rotate and horizontal-stretch
 * changes. setElement reads the element's position, size and rotation into the target fields, and
 * refreshLayout places this view by setting its bounds directly. onTouchEvent picks a gesture mode
 * from the hit handle on ACTION_DOWN, updates the view on each ACTION_MOVE and reports values with
 * commit=false. The final values go out with commit=true when a finger lifts or the element is
 * cleared. Taps, double taps and corner taps are detected on lift and sent to separate listeners.
 */
package com.garlanex.app.postereditor.editor.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garlanex.app.R;
import com.garlanex.app.postereditor.model.DataNode;
import com.garlanex.app.postereditor.model.PropertyMap;
import com.garlanex.app.postereditor.utils.CommonUtil;
import com.garlanex.app.postereditor.utils.TouchUtils;
import com.garlanex.app.util.log.Logger;

public class ElementTransformFrame extends View {
    public static final String TAG = "ElementEditFrame";
    /**
     * The float 180 is widened to double before dividing by Math.PI, so the factor keeps full
     * double precision.
     */
    public static final double RAD_TO_DEG = 180.0f / Math.PI;
    private static final boolean DEBUG = false;
    private static final boolean VERBOSE = false;

    /**
     * 缩放
     */
    public final static int MODE_SCALE = 1;
    /**
     * 旋转
     */
    public final static int MODE_ROTATE = 1 << 1;
    /**
     * 缩放、旋转
     */
    public final static int MODE_SCALE_ROTATE = MODE_SCALE | MODE_ROTATE;

    /**
     * 移动元素位置，这里指拖动操作控制区域时
     */
    public final static int MODE_MOVE = 1 << 2;

    /**
     * 元素边框虚线轮廓的颜色
     */
    public static final int OUTLINE_COLOR = 0xFFC42929;
    /**
     * The next three values are constants; LONG_PRESS_DELAY_MS is the delay before the posted
     * click runnable fires.
     */
    public static final int SELECTED_COLOR = 0xFF2C3136;
    public static final int DEFAULT_TIP_COLOR = 0xFFE4E4E4;
    public static final int LONG_PRESS_DELAY_MS = 500;
    private OnCornerTapListener cornerTapListener;
    private OnDoubleClickListener doubleClickListener;
    private OnScaleAndRotateListener scaleAndRotateListener;
    private Bitmap leftTopImage;
    private Bitmap leftBottomImage;
    private Bitmap rightTopImage;
    private Bitmap rightBottomImage;

    /**
     * Wall-clock time of the last accepted ACTION_DOWN, used on lift to tell taps (under 400 or
     * 800 ms) from holds.
     */
    private long touchDownTime;
    private float lastMotionX;
    private float lastMotionY;
    /**
     * Screen position of the gesture anchor; on ACTION_DOWN it is the view centre, or for
     * horizontal stretch the point computed by computeCenter.
     */
    private float pivotScreenX;
    private float pivotScreenY;
    /**
     * Scale and finger distance captured at gesture start; a move sets scale to distance *
     * scaleStart / distanceStart.
     */
    private float scaleStart;
    private float distanceStart;
    /**
     * Angle in degrees from the anchor to the finger at the previous step, so each move rotates by
     * the difference only.
     */
    private float rotateStartAngle;
    private float centerX;
    private float centerY;
    private OnMoveListener moveListener;
    private OnHorizonScaleListener horizonScaleListener;
    private OnRotateListener rotateListener;
    /**
     * Element geometry read from the node, in the parent's coordinates and without padding; every
     * layout step is computed from these values.
     */
    private int targetLeft;
    private int targetTop;
    private int targetWidth;
    private int targetHeight;
    private float targetScale;
    private float targetRotate;
    private boolean isTextElement;
    private DataNode element;
    /**
     * Corner identifiers are bit values, so they can be tested as flags; CORNER_NONE means no
     * handle was hit.
     */
    public static final int CORNER_NONE = 0;
    public static final int CORNER_LEFT_TOP = 1;
    public static final int CORNER_RIGHT_TOP = 1 << 1;
    public static final int CORNER_LEFT_BOTTOM = 1 << 2;

    /**
     * Further touch-mode bits; touchMode may combine a gesture bit with MODE_MULTI_TOUCH.
     */
    public static final int MODE_HORIZONTAL_SCALE = 1 << 3;
    public static final int MODE_MULTI_TOUCH = 1 << 4;
    /**
     * Marks a tap on a handle that has no drag action; it carries no scale or rotate bit, so moves
     * do nothing and only the tap check on lift applies.
     */
    public static final int HIT_HANDLE = 1 << 6;

    /**
     * Corner hit by the last hitTestHandle call; set as a side effect and read on ACTION_UP to
     * confirm a corner tap.
     */
    private int cornerHit;
    private float pendingScale;
    private int dragStartLeft;
    private int dragStartTop;
    private boolean isReady;
    private String tipText;
    private int strokeWidth;
    /**
     * Time of the previous short tap; a second short tap within 500 ms counts as a double click.
     */
    private long lastTapTime;
    private int tipColor;
    private int defaultTipColor = DEFAULT_TIP_COLOR;
    /**
     * A single tap posts this runnable with a delay so that a following second tap can cancel it
     * and report a double click instead.
     */
    private Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            performClick();
        }
    };
    private ValueAnimator tipAnimator;
    private boolean isDragging;

    /**
     * Size of the tip label, measured from the text the first time the rect is empty.
     */
    private RectF tipBounds;
    private boolean scalable = true;
    private boolean rotatable = true;

    private float scale = 1.0f;
    private final Paint paint = new Paint();
    /**
     * Handle radius in pixels; the padding on each side is handleRadius + handleOffset, so the
     * outline sits one full handle width inside the view edge.
     */
    private final int handleRadius;
    private final int handleOffset;
    private RectF leftTopRect;
    private RectF rightBottomRect;
    private RectF leftBottomRect;
    private RectF rightTopRect;
    private Rect contentRect = new Rect();
    /**
     * Zero means idle; otherwise a MODE_ or HIT_ bit set chosen on ACTION_DOWN or
     * ACTION_POINTER_DOWN, and reset to zero when the gesture ends.
     */
    protected int touchMode;
    /**
     * Transient width factor during a horizontal stretch, applied on top of scale; it returns to 1
     * on commit.
     */
    private float horizontalScaleValue = 1.0f;
    private final DashPathEffect dashEffect;
    private final int minHandleSize;
    private final int touchSlop;

    /**
     * Direction in degrees from (x, y) to (tx, ty) via atan2, in the range -180 to 180; screen y
     * grows downward, so positive angles turn clockwise.
     */
    static float angleTo(float tx, float ty, float x, float y) {
        return (float) (Math.atan2(ty - y, tx - x) * RAD_TO_DEG);
    }

    /**
     * Angle in degrees from the midpoint of the two points to (tx, ty); that direction matches the
     * direct one from (x, y), since the midpoint lies on the same line.
     */
    static float angleFromMidpoint(float tx, float ty, float x, float y) {
        Logger.d(TAG, "angle2:x=" + tx + ",y=" + ty + "x1=" + x + ",y1=" + y);
        return (float) (Math.atan2(ty - (ty + y) / 2, tx - (tx + x) / 2) * RAD_TO_DEG);
    }

    static float distance(float tx, float ty, float x, float y) {
        return (float) Math.sqrt((tx - x) * (tx - x) + (ty - y) * (ty - y));
    }

    public ElementTransformFrame(Context context) {
        super(context);
        this.setContentDescription("ElementEditFrame");
        float density = getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds to the nearest pixel; at density 2 this gives
        // (int)(25 + 0.5) = 25.
        handleRadius = (int) (12.5 * density + .5f);
        handleOffset = handleRadius;
        // With handleRadius 25 the padding is 50 on every side, which leaves room for handles
        // centred on the outline corners.
        setPadding(handleRadius + handleOffset, handleRadius + handleOffset, handleRadius + handleOffset, handleRadius + handleOffset);

        int handleRadiusDouble = 2 * handleRadius;
        leftTopRect = new RectF(0, 0, handleRadiusDouble, handleRadiusDouble);
        // The left-top handle becomes (25, 25, 75, 75) in that example, centred on the outline
        // corner at (50, 50). The other three handles depend on the view size and are placed in
        // layoutHandles.
        leftTopRect.offset(handleOffset, handleOffset);
        rightBottomRect = new RectF(0, 0, handleRadiusDouble, handleRadiusDouble);
        leftBottomRect = new RectF(0, 0, handleRadiusDouble, handleRadiusDouble);
        rightTopRect = new RectF(0, 0, handleRadiusDouble, handleRadiusDouble);
        paint.setStyle(Style.STROKE);
        strokeWidth = (int) (1 * density + .5);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        paint.setTextSize(handleRadius);
        paint.setTextAlign(Align.CENTER);
        setTipColor(DEFAULT_TIP_COLOR);

        float dashSize = getResources().getDimension(R.dimen.outline_dash);

        // Equal on and off lengths give an even dash pattern; the phase of 1 shifts the pattern
        // start by one pixel.
        dashEffect = new DashPathEffect(new float[]{dashSize, dashSize}, 1);
        minHandleSize = CommonUtil.dpToPx(2f);
        // Scaled slop for this display, used on lift to decide whether a move-mode touch was a
        // tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getTouchMode() {
        return this.touchMode;
    }

    public Bitmap getRightBottomImage() {
        return rightBottomImage;
    }

    public void setRightBottomImage(Bitmap rightBottomImage) {
        this.rightBottomImage = rightBottomImage;
    }

    public Bitmap getLeftTopImage() {
        return leftTopImage;
    }

    public void setLeftTopImage(Bitmap leftTopImage) {
        this.leftTopImage = leftTopImage;
    }

    public Bitmap getLeftBottomImage() {
        return leftBottomImage;
    }

    public void setLeftBottomImage(Bitmap leftBottomImage) {
        this.leftBottomImage = leftBottomImage;
    }

    public Bitmap getRightTopImage() {
        return rightTopImage;
    }

    public void setRightTopImage(Bitmap rightTopImage) {
        this.rightTopImage = rightTopImage;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Handle rects depend on the width and height, so they are rebuilt here before the pivot
        // is reset to the new centre.
        layoutHandles(w, h);
        setPivotX(getWidth() / 2); // 将中心点设为容器中心
        setPivotY(getHeight() / 2); // 将中心点设为容器中心
        // Rotation is reapplied so that it turns about the new centre set just above.
        if (targetRotate != 0 || getRotation() != targetRotate) {
            setRotate(targetRotate);
        }
    }

    /**
     * Each handle is a 2r square offset r inward, so its centre lands on an outline corner. With
     * w=300, h=200 and r=25, right-bottom is (225, 125, 275, 175), centred on (250, 150), the
     * outline's bottom-right corner. The left-top rect is set once in the constructor.
     */
    private void layoutHandles(int w, int h) {
        rightBottomRect.bottom = h;
        rightBottomRect.right = w;
        rightBottomRect.left = w - handleRadius * 2;
        rightBottomRect.top = h - handleRadius * 2;
        rightBottomRect.offset(-handleOffset, -handleOffset);
        rightTopRect.right = w;
        rightTopRect.bottom = handleRadius * 2;
        rightTopRect.left = w - handleRadius * 2;
        rightTopRect.top = 0;
        rightTopRect.offset(-handleOffset, handleOffset);
        leftBottomRect.bottom = h - handleOffset;
        leftBottomRect.top = h - handleRadius * 2 - handleOffset;
        leftBottomRect.left = handleOffset;
        leftBottomRect.right = handleRadius * 2 + handleOffset;
        invalidate();
    }

    /**
     * 忽略父容器的布局，边界由setLeft/setTop等方法直接设置。
     */
    @Override
    public void layout(int l, int t, int r, int b) {
    }

    /**
     * The outline is drawn in the content area between the paddings; a handle is drawn only when
     * its bitmap is set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(OUTLINE_COLOR);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(dashEffect);
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), paint);
        // The dash effect is cleared after the outline so that later strokes made with this shared
        // paint are solid.
        paint.setPathEffect(null);
        paint.setStyle(Style.FILL);
        if (leftTopImage != null) {
            canvas.drawBitmap(leftTopImage, null, leftTopRect, null);
        }
        if (rightTopImage != null) {
            canvas.drawBitmap(rightTopImage, null, rightTopRect, null);
        }
        if (leftBottomImage != null) {
            canvas.drawBitmap(leftBottomImage, null, leftBottomRect, null);
        }
        if (rightBottomImage != null) {
            canvas.drawBitmap(rightBottomImage, null, rightBottomRect, null);
        }

    }

    /**
     * Maps a point in view-local, unrotated coordinates to a mode bit set and records the matching
     * corner in cornerHit. It returns 0 for the outer ring of width handleOffset, which
     * onTouchEvent treats as a miss.
     */
    private int hitTestHandle(int x, int y) {
        int sizeMode = MODE_MOVE;

        // 首先确定坐标落在了编辑框内非边框区域
        if (x < handleOffset || y < handleOffset || x > getWidth() - handleOffset || y > getHeight() - handleOffset) {
            return 0;
        }

        // The branches are checked in this order, and a handle without a bitmap cannot be hit, so
        // a touch on it falls through to MODE_MOVE.
        if (rightBottomImage != null && rightBottomRect.contains(x, y)) {
            // 右下角
            cornerHit = 3;
            // On text elements the right-bottom handle stretches the width; on other elements it
            // scales and rotates together.
            if (isTextElement) {
                sizeMode = MODE_HORIZONTAL_SCALE;
            } else {
                sizeMode = MODE_SCALE_ROTATE;
            }
        } else if (leftTopImage != null && leftTopRect.contains(x, y)) {
            cornerHit = CORNER_LEFT_TOP;
            sizeMode = HIT_HANDLE;
        } else if (rightTopImage != null && rightTopRect.contains(x, y)) {
            cornerHit = CORNER_RIGHT_TOP;
            sizeMode = HIT_HANDLE;
        } else if (leftBottomImage != null && leftBottomRect.contains(x, y)) {
            cornerHit = CORNER_LEFT_BOTTOM;
            // On text elements the left-bottom handle rotates; on others it is only tappable.
            if (isTextElement) {
                sizeMode = MODE_ROTATE;
            } else {
                sizeMode = HIT_HANDLE;
            }
        } else {
            cornerHit = CORNER_NONE;
            sizeMode = MODE_MOVE;
        }
        return sizeMode;
    }

    /**
     * The parent must be a View; the width is used as the upper bound for the horizontal stretch.
     */
    private int getParentWidth() {

        return ((View) getParent()).getWidth();
    }

    private int getParentHeight() {
        return ((View) getParent()).getHeight();
    }

    public float getLastMotionX() {
        return this.lastMotionX;
    }

    public float getLastMotionY() {
        return this.lastMotionY;
    }

    /**
     * Returning false on ACTION_DOWN refuses the whole gesture, so later events of that gesture do
     * not come here. Every other event is consumed and the parent is asked not to intercept.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 检测元素是否已经选中
        if (element == null) {
            return false;
        }

        boolean handled = false;
        final int action = event.getActionMasked();
        // 检测元素是否可操作
        if (getVisibility() != VISIBLE) {
            return handled;
        } else if (event.getPointerCount() > 2) {
            // 最多支持两指
            return handled;
        }
        // 禁止父容器拦截触摸事件
        getParent().requestDisallowInterceptTouchEvent(true);
        // Screen coordinates are used because this view moves, resizes and rotates during the
        // gesture, which would distort local coordinates.
        handled = true;
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        boolean isMultiTouch = event.getPointerCount() > 1;
        float rawX1 = 0;
        float rawY1 = 0;
        // The second pointer's screen position is read only when two fingers are down; otherwise
        // rawX1 and rawY1 stay 0 and are not used.
        if (isMultiTouch) {
            rawX1 = TouchUtils.getRawX(event, 1);
            rawY1 = TouchUtils.getRawY(event, 1);
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (isMoveEnabled()) {
                    // A drag starts only after the finger passes the platform touch slop; the
                    // start point is then reset, so the first moved pixel does not jump.
                    if (isDragging) {
                        applyMove(rawX - lastMotionX + dragStartLeft, rawY - lastMotionY + dragStartTop, false);
                    } else if (distance(lastMotionX, lastMotionY, rawX, rawY) > ViewConfiguration.getTouchSlop()) {
                        isDragging = true;
                        lastMotionX = rawX;
                        lastMotionY = rawY;
                    }
                }
                if (isRotateMode() || isScaleMode()) {
                    if (isRotateMode() && !isMultiTouch) {
                        // 旋转操作
                        float newRotateAngle = angleTo(rawX, rawY, pivotScreenX, pivotScreenY);
                        // The rotation is incremental: the delta since the last angle is applied
                        // and the new angle is stored. Going from 10 to 25 degrees rotates the
                        // view by 15.
                        rotateBy(newRotateAngle - rotateStartAngle);
                        rotateStartAngle = newRotateAngle;
                    }

                    // 缩放操作
                    if (isScaleMode()) {
                        // With one finger, scale follows the distance to the anchor; with two, it
                        // follows the spacing between the fingers. Start 100 px at scale 1 and now
                        // 150 px gives setScale(1.5).
                        float distance = event.getPointerCount() == 1 ? distance(rawX, rawY, pivotScreenX, pivotScreenY) : distance(rawX, rawY, rawX1, rawY1);
                        setScale(distance * scaleStart / distanceStart);
                    }

                    // Listeners get the live values with commit=false on every move while a scale
                    // or rotate mode is active.
                    dispatchTransform(scale, getRotation(), false);
                }

                if (isHorizontalScaleMode()) {
                    float distance = 0;
                    if (isMultiTouch) {
                        distance = distance(rawX, rawY, rawX1, rawY1);
                    } else {
                        distance = distance(rawX, rawY, pivotScreenX, pivotScreenY);
                    }
                    // Unlike scale, the stretch is incremental: a distance of 100 then 110 passes
                    // a factor of 1.1, and 110 becomes the new base.
                    scaleHorizontally(distance / distanceStart, false);
                    distanceStart = distance;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(longPressRunnable);
                // A new ACTION_DOWN is only set up when idle, so a mode set from outside through
                // setTouchMode is kept.
                if (touchMode == (byte) 0) {
                    lastMotionX = rawX;
                    lastMotionY = rawY;
                    touchDownTime = System.currentTimeMillis();
                    isDragging = false;
                    int[] location = new int[]{0, 0};
                    // Rotation is cleared for a moment so that getLocationOnScreen gives the
                    // unrotated top-left corner. Adding half the size then gives the centre, which
                    // does not move when the view rotates about its centre.
                    float rotation = getRotation();
                    setRotation(0f);
                    getLocationOnScreen(location);
                    setRotation(rotation);
                    pivotScreenX = location[0] + getWidth() / 2;
                    pivotScreenY = location[1] + getHeight() / 2;

                    // 确定选中手把类型，并确定模式
                    centerX = (getRight() + getLeft()) / 2f;
                    centerY = (getBottom() + getTop()) / 2f;
                    // Hit testing uses the local getX/getY, which the framework already maps back
                    // into this view's unrotated frame.
                    touchMode = hitTestHandle((int) event.getX(), (int) event.getY());
                    if (touchMode == 0) {
                        return false;
                    } else {
                        Logger.d(TAG, "onTouchEvent:x=" + location[0] + ",y=" + location[1]
                                + ", sizeMode=" + touchMode);
                    }
                    if (isMoveEnabled()) {
                        dragStartLeft = targetLeft;
                        dragStartTop = targetTop;
                    }

                    if (isScaleMode()) {
                        // 计算原图片尺寸
                        distanceStart = distance(rawX, rawY, pivotScreenX, pivotScreenY);
                        scaleStart = this.scale;
                        contentRect.set(getLeft() + getPaddingLeft(), getTop() + getPaddingTop(),
                                getRight() - getPaddingRight(), getBottom() - getPaddingBottom());
                    }

                    if (isRotateMode()) {
                        rotateStartAngle = angleTo(rawX, rawY, pivotScreenX, pivotScreenY);
                    }
                    if (isHorizontalScaleMode()) {
                        // For a stretch, the anchor is moved half a width back along the element's
                        // rotated x axis, so the distance tracks the finger along that axis.
                        computeCenter(rawX, rawY);
                        distanceStart = distance(rawX, rawY, pivotScreenX, pivotScreenY);
                        rotateStartAngle = angleTo(rawX, rawY, pivotScreenX, pivotScreenY);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:// 多指触碰
                removeCallbacks(longPressRunnable);
                // Once two fingers are active, more pointer-down events are ignored, and the
                // three-finger case already returned early.
                if ((touchMode & MODE_MULTI_TOUCH) > 0) {
                    return handled;
                }
                //多点按下，需要把当前所有操作提交
                commitGesture(rawX, rawY);
                // Any single-finger change has just been committed. Two fingers switch to scale
                // and rotate for images and to rotate only for text, measured from the finger
                // spacing.
                touchMode = isTextElement ? (MODE_ROTATE) : (MODE_SCALE_ROTATE);
                distanceStart = distance(rawX, rawY, rawX1, rawY1);
                scaleStart = scale;
                cornerHit = CORNER_NONE;
                // In two-finger mode the rotate branch in ACTION_MOVE is skipped because
                // isMultiTouch is true, so only the scale branch acts.
                touchMode |= MODE_MULTI_TOUCH;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Logger.d(TAG, "touch.up:sizeMode=" + touchMode);
                commitGesture(rawX, rawY);
                long touchDuration = System.currentTimeMillis() - touchDownTime;
                // A corner tap needs the lift to land on the same handle within 800 ms; hit
                // testing again updates cornerHit to the lift position.
                if (cornerHit != CORNER_NONE) {
                    int lastHit = cornerHit;
                    hitTestHandle((int) event.getX(), (int) event.getY());
                    if (lastHit == cornerHit && touchDuration < 800) {
                        notifyCornerTap(cornerHit);
                    }
                } else if (touchDuration < 400) {
                    // A short, nearly still move-mode touch posts a delayed click, which the
                    // double-tap check below can cancel.
                    if (touchMode == MODE_MOVE
                            && distance(lastMotionX, lastMotionY, rawX, rawY) < touchSlop) {
                        postDelayed(longPressRunnable, LONG_PRESS_DELAY_MS);
                    }

                    long currentTime = System.currentTimeMillis();
                    long lastTapDelta = currentTime - lastTapTime;
                    // A second short tap within 500 ms of the last one cancels the pending single
                    // click and reports a double click.
                    if (lastTapDelta < 500) {
                        removeCallbacks(longPressRunnable);
                        if (doubleClickListener != null) {
                            doubleClickListener.onDoubleClick(this);
                        }
                    }
                    lastTapTime = currentTime;
                }
                // Resetting to idle lets the next ACTION_DOWN start a new gesture.
                touchMode = (byte) 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers commits the current values and ends the gesture. The
                // remaining finger does nothing until a new ACTION_DOWN.
                if (MODE_MOVE == touchMode) {
                    applyMove(rawX - lastMotionX + dragStartLeft, rawY - lastMotionY + dragStartTop, true);
                }
                if (isRotateMode() || isScaleMode()) {
                    dispatchTransform(scale, getRotation(), true);
                }
                if (isHorizontalScaleMode()) {
                    scaleHorizontally(0, true);
                }
                touchMode = 0;
                break;
            default:
                break;
        }

        return handled;
    }

    /**
     * Sends the final values with commit=true for whichever modes are active. A factor of 1 keeps
     * the current width and lets scaleHorizontally finish by resetting and reloading the element.
     */
    private void commitGesture(float rawX, float rawY) {
        if (MODE_MOVE == touchMode) {
            applyMove(rawX - lastMotionX + dragStartLeft, rawY - lastMotionY + dragStartTop, true);
        }
        if (isRotateMode() || isScaleMode()) {
            dispatchTransform(scale, getRotation(), true);
        }
        if (isHorizontalScaleMode()) {
            scaleHorizontally(1f, true);
        }
    }

    @Override
    public boolean performClick() {
        Logger.d(TAG, "performClick");
        return super.performClick();
    }

    /**
     * Places the anchor half a width back from the touch along the rotated x axis. At rotation 0
     * with width 200, a touch at (500, 300) gives (400, 300), 100 px away.
     */
    protected void computeCenter(float rawX, float rawY) {
        // 根据触点和当前旋转角度反推锚点坐标
        double radians = getRotation() * Math.PI / 180;
        float halfWidth = (getWidth() / 2);
        double cos = Math.cos(radians);
        this.pivotScreenX = rawX - (float) (halfWidth * cos);
        double sin = Math.sin(radians);
        this.pivotScreenY = rawY - (float) (halfWidth * sin);
        Logger.d(TAG, "touch.down: cos" + cos + ",sin=" + sin);
    }

    private boolean isHorizontalScaleMode() {
        return (touchMode & MODE_HORIZONTAL_SCALE) > 0;
    }

    private void notifyCornerTap(int corner) {
        if (cornerTapListener != null) {
            cornerTapListener.onCornerTap(this, corner);
        }
    }

    /**
     * Both listeners may fire: the rotate listener gets the angle only, and the combined listener
     * gets scale and angle.
     */
    private void dispatchTransform(float scale, float angle, boolean commit) {
        if (rotateListener != null) {
            rotateListener.onRotate(this, angle, commit);
        }
        if (null != scaleAndRotateListener) {
            scaleAndRotateListener.onScaleAndRotate(this, scale, angle, commit);
        }
    }

    /**
     * targetRotate is updated with the view, so a later onSizeChanged or refreshLayout keeps the
     * new angle.
     */
    private void rotateBy(float deltaAngle) {
        Logger.d(TAG, "rotateBy:" + deltaAngle);
        float desRotate = getRotation() + deltaAngle;
        this.targetRotate = desRotate;
        setRotate(getRotation() + deltaAngle);
    }

    public boolean isMoveEnabled() {
        return false;
    }

    private void applyMove(float currentX, float currentY, boolean commit) {
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (tipAnimator != null) {
            if (visibility == VISIBLE) {
                if (!TextUtils.isEmpty(tipText)) {
                    tipAnimator.start();
                }
            } else {
                if (tipAnimator.isRunning()) {
                    tipAnimator.end();
                }
            }
        }
    }

    /**
     * Recomputes the bounds around the element's centre, so scaling grows the frame evenly on all
     * sides; the horizontal factor widens only the width.
     */
    public void setScale(float to) {
        this.scale = to;
        this.targetScale = this.scale;
        // Example: targetLeft 100 and width 200 give centre 200; at scale 1.5 the half width is
        // 150, so left is 50 minus padding and right is 350 plus padding.
        centerX = this.targetLeft + this.targetWidth / 2;
        centerY = this.targetTop + this.targetHeight / 2;
        float halfWidth = this.targetWidth / 2f;
        float halfHeight = this.targetHeight / 2f;
        float scaledHalfWidth = halfWidth * scale * this.horizontalScaleValue;
        float scaledHalfHeight = halfHeight * scale;
        try {
            setLeft(((int) (centerX - scaledHalfWidth)) - getPaddingLeft());
            setRight(((int) (centerX + scaledHalfWidth)) + getPaddingRight());

            setTop(((int) (centerY - scaledHalfHeight)) - getPaddingTop());
            setBottom(((int) (centerY + scaledHalfHeight)) + getPaddingBottom());
        } catch (Exception e) {
            // If the bounds cannot be set, the selection is dropped by clearing the element.
            Logger.e(TAG, "setScale", e);
            this.clearElement();
        }
    }

    /**
     * Multiplies the width factor by factor, clamped so the shown width stays between two handle
     * radii and the parent width. With width 200, scale 1 and r 25, a factor of 0.1 would give 20
     * px, so the value is set to 50 / 200 = 0.25.
     */
    private void scaleHorizontally(float factor, boolean commit) {
        if (targetWidth * factor * horizontalScaleValue * scale < handleRadius * 2) {
            horizontalScaleValue = handleRadius * 2 / (scale * targetWidth);
        } else if (targetWidth * factor * horizontalScaleValue * scale > getParentWidth()) {
            horizontalScaleValue = getParentWidth() / (scale * targetWidth);
        } else {
            horizontalScaleValue *= factor;
        }
        if (horizonScaleListener != null) {
            horizonScaleListener.onHorizonScale(this, horizontalScaleValue, commit);
        }
        setHorScale(horizontalScaleValue);
        // After a commit the factor returns to 1, and setElement with the same node reloads the
        // bounds from its properties without calling resetState.
        if (commit) {
            horizontalScaleValue = 1;
            this.setElement(this.element);
        }
    }

    private int computeLeft(float factor, float scale) {
        float halfWidth = targetWidth / 2f;
        int centerX = (int) (targetLeft + halfWidth);
        return (int) (centerX - halfWidth * factor - getPaddingLeft());
    }

    private int computeTop(float factor, float scale) {
        float halfHeight = targetHeight / 2f;
        int centerY = (int) (targetTop + halfHeight);
        return (int) (centerY - halfHeight * factor - getPaddingTop());
    }

    /**
     * Changes only the width around the centre, using both the stretch factor and the current
     * scale; the height is set from the scaled target height.
     */
    private void setHorScale(float scaleFactor) {
        centerX = targetLeft + targetWidth / 2;
        centerY = targetTop + targetHeight / 2;
        float halfWidth = targetWidth / 2.0f;
        float scaledHalfWidth = halfWidth * scaleFactor * scale;
        setLeft(((int) (centerX - scaledHalfWidth)) - getPaddingLeft());
        setRight(((int) (centerX + scaledHalfWidth)) + getPaddingRight());
        setLayoutHeight((int) (targetHeight * scale));
    }

    /**
     * The pivot is set to the current centre before rotating, so the view turns in place;
     * targetRotate keeps the angle for later layout passes.
     */
    public void setRotate(float rotation) {
        this.targetRotate = rotation;
        int centerWidth = getWidth() / 2;
        int centerHeight = getHeight() / 2;
        setPivotX(centerWidth);
        setPivotY(centerHeight);
        setRotation(rotation);
    }

    /**
     * A mode bit only counts when the matching rotatable or scalable flag allows it.
     */
    public boolean isRotateMode() {
        return (this.touchMode & MODE_ROTATE) == MODE_ROTATE && this.rotatable;
    }

    public boolean isScaleMode() {
        return MODE_SCALE == (this.touchMode & MODE_SCALE) && this.scalable;
    }

    public interface OnCornerTapListener {
        void onCornerTap(ElementTransformFrame frame, int corner);
    }

    /**
     * Receives the committed position; clearElement calls it with the target left and top when it
     * ends a move.
     */
    public interface OnMoveListener {
        void onMove(ElementTransformFrame frame, float pan, float pad, boolean commit);
    }

    public interface OnHorizonScaleListener {
        void onHorizonScale(ElementTransformFrame frame, float scale, boolean commit);
    }

    public interface OnRotateListener {
        void onRotate(ElementTransformFrame frame, float angle, boolean commit);
    }

    public interface OnScaleAndRotateListener {
        void onScaleAndRotate(ElementTransformFrame frame, float scale, float angle, boolean commit);
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(ElementTransformFrame frame);
    }

    public OnCornerTapListener getOnCornerTapListener() {
        return cornerTapListener;
    }

    public void setOnCornerTapListener(OnCornerTapListener cornerTapListener) {
        this.cornerTapListener = cornerTapListener;
    }

    public void setOnDoubleClickListener(OnDoubleClickListener doubleClickListener) {
        this.doubleClickListener = doubleClickListener;
    }

    public OnMoveListener getOnMoveListener() {
        return moveListener;
    }

    public void setOnMoveListener(OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public OnHorizonScaleListener getOnHorizonScaleListener() {
        return horizonScaleListener;
    }

    public void setOnHorizonScaleListener(OnHorizonScaleListener horizontalScaleListener) {
        this.horizonScaleListener = horizontalScaleListener;
    }

    public OnRotateListener getOnRotateListener() {
        return rotateListener;
    }

    public void setOnRotateListener(OnRotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    /**
     * Switching to a different node clears all gesture and geometry state first. Passing the same
     * node only reloads its properties, which scaleHorizontally relies on after a commit.
     */
    public void setElement(DataNode node) {
        if (element != node) {
            resetState();
        }
        this.element = node;
        if (element != null) {
            setVisibility(VISIBLE);
            // Only elements whose type property is "ptext" count as text, which changes what the
            // corner handles do.
            if ("ptext".equals(this.element.getAccessor().getString("type"))) {
                this.isTextElement = true;
            } else {
                this.isTextElement = false;
            }
            PropertyMap accessor = this.element.getAccessor();
            this.targetRotate = accessor.getFloat("rotate", 0f);
            this.targetLeft = (int) accessor.getFloatAt("left");
            this.targetTop = (int) accessor.getFloatAt("top");
            // Missing width or height fall back to 0; left and top are read without a default.
            this.targetWidth = (int) accessor.getFloatOrDefault("w", 0f);
            this.targetHeight = (int) accessor.getFloatOrDefault("h", 0f);

            // Scale starts at 1 on each load, so refreshLayout takes the plain placement branch
            // unless a stretch factor is still set.
            this.targetScale = 1;
            this.scale = 1;
            this.refreshLayout();
        }
    }

    /**
     * Chooses one layout path: a pending scale, else a pending stretch, else the raw target
     * bounds; rotation is applied last.
     */
    public void refreshLayout() {
        if (this.targetScale != 1) {
            setScale(this.targetScale);
        } else if (this.horizontalScaleValue != 1) {
            this.setHorScale(horizontalScaleValue);
        } else {
            // Left and top are set first because setLayoutWidth and setLayoutHeight build the
            // right and bottom edges from the new left and top.
            setLayoutLeft(this.targetLeft - getPaddingLeft());
            setLayoutTop(this.targetTop - getPaddingTop());
            setLayoutHeight(this.targetHeight);
            setLayoutWidth(this.targetWidth);
        }
        setRotate(this.targetRotate);
    }

    public float getTargetRotate() {
        return targetRotate;
    }

    public float getTargetScale() {
        return targetScale;
    }

    public void setTargetScale(float targetScale) {
        this.targetScale = targetScale;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    public int getTargetLeft() {
        return targetLeft;
    }

    public void setTargetLeft(int targetLeft) {
        this.targetLeft = targetLeft;
    }

    public int getTargetTop() {
        return targetTop;
    }

    public void setTargetTop(int targetTop) {
        this.targetTop = targetTop;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    /**
     * Moves the frame horizontally while keeping its current width.
     */
    public void setLayoutLeft(int value) {
        try {
            int boxWidth = getWidth();
            this.setLeft(value);
            this.setRight(boxWidth + value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the frame vertically while keeping its current height.
     */
    public void setLayoutTop(int value) {
        if (getWindowToken() != null) {// 判断该Frame是否已附加到窗口
            try {
                int boxHeight = getHeight();
                this.setTop(value);
                this.setBottom(boxHeight + value);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Commits any gesture still in progress as if the finger had lifted, then resets the transform
     * and hides the frame.
     */
    public void clearElement() {
        if (MODE_MOVE == this.touchMode) {
            // 元素已移动，通知显示层更新位置
            if (moveListener != null) {
                moveListener.onMove(this, this.targetLeft, this.targetTop, true);
            }
        }

        if (isRotateMode() || isScaleMode()) {
            // 元素已旋转或缩放，通知显示层更新参数
            dispatchTransform(scale, getRotation(), true);

        }

        if (isHorizontalScaleMode()) {
            scaleHorizontally(1f, true);
        }

        this.touchMode = (byte) 0;
        this.element = null;
        targetRotate = 0;

        targetScale = 1;
        scale = 1;
        setVisibility(GONE);
    }

    /**
     * Also cancels the tip animation and forgets the element, but leaves visibility and geometry
     * as they are.
     */
    public void clearListeners() {
        if (tipAnimator != null) {
            tipAnimator.cancel();
        }
        moveListener = null;
        rotateListener = null;
        cornerTapListener = null;
        doubleClickListener = null;
        horizonScaleListener = null;
        scaleAndRotateListener = null;
        element = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The width passed is the content width; both paddings are added so that the outline matches
     * it.
     */
    private void setLayoutWidth(int width) {
        this.setRight(this.getLeft() + width + getPaddingLeft() + getPaddingRight());
    }

    /**
     * As with the width, the height is the content height, and the bottom edge is placed below the
     * current top plus both paddings.
     */
    public void setLayoutHeight(int height) {
        int newBoxHeight = getTop() + height + getPaddingTop() + getPaddingBottom();
        this.setBottom(newBoxHeight);

    }

    public OnScaleAndRotateListener getOnScaleAndRotateListener() {
        return scaleAndRotateListener;
    }

    public void setOnScaleAndRotateListener(OnScaleAndRotateListener sAndrListener) {
        this.scaleAndRotateListener = sAndrListener;
    }

    /**
     * The tip size is measured only while tipBounds is empty, so a later text keeps the first
     * measured size. The measured text gets 19 dp extra width and 8 dp extra height.
     */
    public void setTipText(String tipText) {
        this.tipText = tipText;
        if (!TextUtils.isEmpty(this.tipText)) {
            if (tipAnimator != null && getVisibility() == VISIBLE) {
                tipAnimator.start();
            }
            if (tipBounds == null) {
                tipBounds = new RectF();
            }
            if (tipBounds.isEmpty()) {
                Rect bounds = new Rect();
                paint.getTextBounds(this.tipText, 0, this.tipText.length(), bounds);
                bounds.offsetTo(0, 0);
                bounds.right += CommonUtil.dpToPx(19f);
                bounds.bottom += CommonUtil.dpToPx(8f);
                tipBounds.set(bounds);
            }
        }
    }

    public int getTipColor() {
        return tipColor;
    }

    /**
     * Redraws only when the colour actually changes.
     */
    public void setTipColor(int tipColor) {
        if (this.tipColor != tipColor) {
            this.tipColor = tipColor;
            invalidate();
        }
    }

    /**
     * Clears gesture state, the stretch factor and the target geometry; targetScale is left
     * unchanged.
     */
    public void resetState() {
        touchMode = 0;
        cornerHit = CORNER_NONE;
        horizontalScaleValue = 1;
        scale = 1;
        pendingScale = 0;
        targetRotate = 0;
        targetHeight = 0;
        targetWidth = 0;
        targetTop = 0;
        targetLeft = 0;
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    /**
     * ACTION_DOWN sets up a gesture only when this is 0, so setting a non-zero mode makes the next
     * touch keep it.
     */
    public void setTouchMode(int mode) {
        this.touchMode = mode;
    }

}
