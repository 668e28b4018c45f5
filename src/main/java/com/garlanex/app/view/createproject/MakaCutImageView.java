/*
 * Shows one image under a cut rectangle given in view coordinates, lets the user drag it with one
 * finger and pinch it with two, and renders the part inside the rectangle to a new bitmap.
 * setImageDrawable sizes the image from the rectangle known at that moment, falling back to the
 * view size when none is set. A matrix placed in mSaveMatrix beforehand is applied once instead of
 * the centred fit. Drag and pinch both edit the shared matrix and then call fixTranslation to pull
 * the image back over the rectangle. cut() draws through that same matrix, so the output matches
 * the screen.
 */
package com.garlanex.app.view.createproject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 裁剪用的图片控件：图片可拖动、双指缩放，始终盖满裁剪框；cut()取出裁剪框内的图片。
 * matrix为图片到控件的变换，saveScale为当前缩放值，minScale为盖满裁剪框的最小缩放值。
 * 设置图片前给mSaveMatrix赋值可恢复上一次的位置。
 */
public class MakaCutImageView extends ImageView {

    /**
     * 多张图片逐张裁剪时，裁完一张后进入下一张
     */
    public interface NextModel {
        void nextModel();
    }

    /**
     * Upper zoom bound as a multiple of minScale; with minScale 1.2 the image can grow to at most
     * 6.0.
     */
    private static final float MAX_SCALE_TIMES = 5f;

    /**
     * The one matrix shared by display, gestures and cut(); it is edited in place and pushed to
     * the view with setImageMatrix after each change.
     */
    public Matrix matrix = new Matrix();

    /**
     * One-shot: the next initMatrix applies it and sets it back to null.
     */
    public Matrix mSaveMatrix;

    public float minScale = 1f;

    /**
     * Tracked apart from the matrix so onScale can clamp the total scale rather than each pinch
     * step.
     */
    public float saveScale = 1f;

    /**
     * In view pixels; a width or height of 0 or less disables cut() and fixTranslation.
     */
    private int mCutLeft, mCutTop, mCutWidth, mCutHeight;

    private NextModel mNextModel;

    private ScaleGestureDetector mScaleDetector;

    /**
     * Last pointer position, used to turn each ACTION_MOVE into a delta.
     */
    private float mLastX, mLastY;

    /**
     * True only from ACTION_DOWN until a second finger lands or the gesture ends, so panning does
     * not resume in the middle of a pinch.
     */
    private boolean mDragging;

    public MakaCutImageView(Context context) {
        super(context);
        init();
    }

    public MakaCutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The clamp works on the total scale: with saveScale 1.2, minScale 1.2 and a pinch
                // factor of 0.8, the target 0.96 is raised to 1.2, so factor is 1 and nothing
                // shrinks.
                float target = saveScale * detector.getScaleFactor();
                target = Math.max(minScale, Math.min(target, minScale * MAX_SCALE_TIMES));
                float factor = target / saveScale;
                // Scaling about the pinch focus keeps the point between the fingers still, but it
                // can move an edge inside the rectangle, so fixTranslation runs before the matrix
                // is shown.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                saveScale = target;
                fixTranslation();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setNextModel(NextModel nextModel) {
        mNextModel = nextModel;
    }

    /**
     * 设置裁剪框（控件坐标）
     */
    public void setCut(int left, int top, int width, int height) {
        mCutLeft = left;
        mCutTop = top;
        mCutWidth = width;
        mCutHeight = height;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Field initializers of this class have not run while the superclass constructor executes,
        // so matrix is still null if a drawable is set from there.
        if (matrix != null && drawable != null) {
            initMatrix(drawable);
        }
    }

    /**
     * 有保存的矩阵时恢复，否则图片居中盖满裁剪框
     */
    private void initMatrix(Drawable drawable) {
        setScaleType(ScaleType.MATRIX);
        int bw = drawable.getIntrinsicWidth();
        int bh = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size, such as plain colors, leave the matrix untouched.
        if (bw <= 0 || bh <= 0) {
            return;
        }
        // Before layout getWidth() is 0, so with no cut rectangle coverScale becomes 0 and the
        // check below keeps the previous minScale.
        float cutWidth = mCutWidth > 0 ? mCutWidth : getWidth();
        float cutHeight = mCutHeight > 0 ? mCutHeight : getHeight();
        // The larger ratio makes the image cover the rectangle on both axes: a 1000x500 image and
        // a 600x600 rectangle give max(0.6, 1.2) = 1.2, so the image is drawn at 1200x600.
        float coverScale = Math.max(cutWidth / bw, cutHeight / bh);
        if (coverScale > 0) {
            minScale = coverScale;
        }
        if (mSaveMatrix != null) {
            matrix.set(mSaveMatrix);
            mSaveMatrix = null;
            float[] values = new float[9];
            matrix.getValues(values);
            // Only the X scale is read, which matches a matrix built from uniform scaling and
            // translation.
            saveScale = values[Matrix.MSCALE_X];
        } else {
            matrix.reset();
            matrix.postScale(coverScale, coverScale);
            // Continuing the example with the rectangle at (20, 100): x = 20 + (600 - 1200) / 2 =
            // -280 and y = 100 + (600 - 600) / 2 = 100, so the overflow is split evenly left and
            // right.
            matrix.postTranslate(mCutLeft + (cutWidth - bw * coverScale) / 2, mCutTop + (cutHeight - bh * coverScale) / 2);
            saveScale = coverScale;
        }
        setImageMatrix(matrix);
    }

    /**
     * 裁剪框内的图片
     */
    public Bitmap cut() {
        Drawable drawable = getDrawable();
        if (drawable == null || mCutWidth <= 0 || mCutHeight <= 0) {
            return null;
        }
        // The output is exactly the rectangle's size in view pixels, whatever the image's own
        // resolution.
        Bitmap bitmap = Bitmap.createBitmap(mCutWidth, mCutHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the rectangle's origin first puts its top-left corner at (0, 0) of the
        // bitmap, then the view matrix places the image as on screen.
        canvas.translate(-mCutLeft, -mCutTop);
        canvas.concat(matrix);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Every event goes to the scale detector first so it can follow two-finger gestures; the
        // switch below only handles panning.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                mDragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Both checks block panning while a pinch is in progress or more than one finger
                // is down.
                if (mDragging && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    fixTranslation();
                    setImageMatrix(matrix);
                }
                // The last position is updated even when no pan happens, so the next delta starts
                // from the current finger and not from an older point.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 移动图片使其盖满裁剪框
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null || mCutWidth <= 0 || mCutHeight <= 0) {
            return;
        }
        // The image bounds in view coordinates after the current matrix.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        // Each axis is corrected on one side only: with the left edge at 50 and the rectangle at
        // 20, dx = -30 moves it back; the right edge is checked only when the left one is in
        // place.
        if (rect.left > mCutLeft) {
            dx = mCutLeft - rect.left;
        } else if (rect.right < mCutLeft + mCutWidth) {
            dx = mCutLeft + mCutWidth - rect.right;
        }
        if (rect.top > mCutTop) {
            dy = mCutTop - rect.top;
        } else if (rect.bottom < mCutTop + mCutHeight) {
            dy = mCutTop + mCutHeight - rect.bottom;
        }
        // Only the matrix is changed; callers push it to the view with setImageMatrix.
        matrix.postTranslate(dx, dy);
    }
}
