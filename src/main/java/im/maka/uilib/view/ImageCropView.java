/*
 * Lets the user pan and pinch-zoom a bitmap behind a fixed crop window, and reports which part of
 * the image lies inside it. updateCropRect centres the largest rect of cropRatio in the padded
 * area. updateImageRect sizes minDstRect, the smallest rect of the bitmap's ratio that covers that
 * window. updateDstRect scales minDstRect by scale, adds offset and clamps the result so the image
 * still covers the window. Touches feed offset (one-finger drag) and scale (pinch through
 * ScaleGestureDetector). onDraw draws the image at dstRect and masks everything outside the
 * window.
 */
package im.maka.uilib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import im.maka.uilib.R;

/**
 * ImageCropView provide a select area to crop the image which user choice.
 * User might zoom and drag the image to get the perfect crop result.
 */
public class ImageCropView extends View implements ScaleGestureDetector.OnScaleGestureListener {

    public static final String TAG = "ImageCropView";

    /**
     * Defaults to black at alpha 128 when no attribute overrides it.
     */
    private int cropMaskColor;

    /**
     * the image resource of cropping
     */
    private Bitmap bitmap;
    /**
     * destination image rect
     */
    private final RectF dstRect = new RectF();

    /**
     * the restricted display area of destination image
     */
    private Rect cropRect;
    /**
     * Width over height of the crop window; zero or negative means use the bitmap's own ratio.
     */
    private float cropRatio = 1.0f;

    /**
     * the minimal destination rect
     */
    private RectF minDstRect;
    /**
     * Zoom applied to minDstRect; updateDstRect raises anything below 1 back to 1.
     */
    private float scale = 1.0f;
    /**
     * Pan in pixels added after scaling; updateDstRect writes clamp corrections back into it.
     */
    private PointF offset = new PointF();

    private ScaleGestureDetector scaleDetector;

    public ImageCropView(Context context) {
        super(context);
        initAttributes(null);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public ImageCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    /**
     * Id of the finger that drives dragging; -1 while none is tracked.
     */
    private int pointerId = -1;
    /**
     * Last position of the tracked finger; each move is turned into a delta from it.
     */
    private float lastX;
    private float lastY;


    public float getCropRatio() {
        return cropRatio;
    }

    public void setCropRatio(float cropRatio) {
        this.cropRatio = cropRatio;
        // Before layout getWidth() is 0, so this does nothing and onSizeChanged builds the window
        // later.
        updateCropRect(getWidth(), getHeight());
        updateImageRect();
        invalidate();
    }

    public void setCropRatio(float x, float y) {
        // Float division, so setCropRatio(16, 9) stores about 1.78.
        setCropRatio(x / y);
    }

    private Paint maskPaint;

    private void initAttributes(AttributeSet attrs) {
        cropRect = new Rect();
        minDstRect = new RectF();
        scaleDetector = new ScaleGestureDetector(getContext(), this);
        maskPaint = new Paint();
        cropMaskColor = Color.argb(128, 0, 0, 0);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ImageCropView);
            cropRatio = ta.getFloat(R.styleable.ImageCropView_crop_ratio, cropRatio);
            cropMaskColor = ta.getColor(R.styleable.ImageCropView_crop_mask_color, Color.argb(128, 0, 0, 0));
            cropRectDrawable = ta.getDrawable(R.styleable.ImageCropView_crop_rect_drawable);
            ta.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first, so pinching updates scale alongside the
        // drag handling below.
        scaleDetector.onTouchEvent(event);
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first finger is tracked; another finger takes over only when this one
                // lifts.
                pointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                pointerId = -1;
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(pointerId);
                if (index != -1) {
                    if (!dragging) {
                        // The first move seeds lastX/lastY, so the first delta is zero instead of
                        // a jump from a stale position.
                        dragging = true;
                        lastX = event.getX(index);
                        lastY = event.getY(index);
                    }
                    float diffX = (event.getX(index) - lastX);
                    float diffY = (event.getY(index) - lastY);

                    // During a pinch the tracked finger's position still refreshes lastX/lastY, so
                    // dragging resumes without a jump once the other finger lifts.
                    if (1 == event.getPointerCount()) {
                        offset.offset(diffX, diffY);
                    }
                    lastX = event.getX(index);
                    lastY = event.getY(index);
                    invalidate();
                } else {
                    // The tracked finger is absent from this event, so the move is left
                    // unconsumed.
                    return false;
                }
                break;
            }
        }
        return true;
    }

    private boolean dragging;

    protected void handlePointerUp(MotionEvent event) {
        // Index of the finger that went up, read from the action's index bits.
        int upIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if (event.getPointerId(upIndex) == pointerId) {
            // If the tracked finger lifted, tracking moves to pointer index 0, or to 1 when index
            // 0 is the one lifting, and the last position resets to it.
            int newPointerIndex = upIndex == 0 ? 1 : 0;
            lastX = event.getX(newPointerIndex);
            lastY = event.getY(newPointerIndex);
            pointerId = event.getPointerId(newPointerIndex);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a bitmap nothing is drawn, not even the mask.
        if (bitmap != null) {
            drawImage(canvas);
            maskPaint.reset();
            maskPaint.setColor(cropMaskColor);
            canvas.save();
            // DIFFERENCE clipping leaves only the area outside the crop rect drawable, so the mask
            // darkens everything but the crop window.
            canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            canvas.restore();
        }
    }


    private void drawImage(Canvas canvas) {
        // Recomputes lazily if the window and bitmap were not both known earlier.
        if (minDstRect.isEmpty()) {
            updateImageRect();
        }
        canvas.save();
        // Recomputed on every frame from scale and offset.
        updateDstRect();
        canvas.drawBitmap(bitmap, null, dstRect, null);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips layout passes where either side is zero.
        if (w * h != 0) {
            updateCropRect(w, h);
            updateImageRect();
        }
    }

    private void updateCropRect(int width, int height) {
        if (width * height != 0) {
            // The window fits inside the padding but is centred on the full view size.
            int contentWidth = width - (getPaddingLeft() + getPaddingRight());
            int contentHeight = height - (getPaddingTop() + getPaddingBottom());
            float ratio = cropRatio;
            if (cropRatio <= 0) {
                // With no bitmap there is no ratio to derive, so cropRect keeps its old bounds.
                if (bitmap == null) return;
                ratio = ((float) bitmap.getWidth()) / bitmap.getHeight();
            }
            float w = contentWidth, h = contentHeight;
            // Example: content 1000x500 (ratio 2) with ratio 1: 2 > 1, so w = 500 and h stays 500;
            // without padding left = (1000 - 500) / 2 = 250, giving 250,0-750,500.
            if ((float) contentWidth / contentHeight > ratio) {
                w = contentHeight * ratio;
            } else {
                h = contentWidth / ratio;
            }
            cropRect.left = (int) ((width - w) / 2);
            cropRect.top = (int) ((height - h) / 2);
            cropRect.right = (int) (w + cropRect.left);
            cropRect.bottom = (int) (h + cropRect.top);
            Log.d(TAG, "mCropRect=" + cropRect);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // The view recycles the bitmap it held, so callers must not use a bitmap after replacing
        // it.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        if (bitmap != null) {
            this.bitmap = bitmap;
            // The window depends on the bitmap only when its ratio comes from the bitmap.
            if (cropRatio <= 0) {
                updateCropRect(getWidth(), getHeight());
            }
            // A new image starts unzoomed and unpanned.
            scale = 1.0f;
            offset.set(0, 0);
            updateImageRect();
            invalidate();
        }
    }

    private Drawable cropRectDrawable;

    private void updateImageRect() {
        if (bitmap != null) {
            float bm_ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            float width, height;
            // A wider image matches the window height and overflows sideways; otherwise it matches
            // the width and overflows vertically. Example: window 500x500 at 250,0, bitmap 400x200
            // (ratio 2): height 500, width 1000.
            if (bm_ratio > ((float) cropRect.width()) / cropRect.height()) {
                height = cropRect.height();
                width = height * bm_ratio;
            } else {
                width = cropRect.width();
                height = width / bm_ratio;
            }
            minDstRect.left = (int) ((cropRect.width() - width) / 2);
            minDstRect.top = (int) ((cropRect.height() - height) / 2);
            minDstRect.right = (int) (width + minDstRect.left);
            minDstRect.bottom = (int) (height + minDstRect.top);
            // Only the size computed above survives; offsetTo puts the top-left at the window's
            // top-left, so the example gives 250,0-1250,500.
            minDstRect.offsetTo(cropRect.left, cropRect.top);
        }
    }

    private void updateDstRect() {
        float centerX = minDstRect.centerX();
        float centerY = minDstRect.centerY();

        // Stored back into scale, so pinching in past 1 builds up no debt to undo when zooming
        // out.
        if (scale < 1.0f) scale = 1.0f;

        // Scales about minDstRect's centre. Example: 250,0-1250,500 has centre (750, 250); at
        // scale 2, left = 750 + (250 - 750) * 2 = -250, right = 1750, top = -250.
        dstRect.left = (int) (centerX + (minDstRect.left - centerX) * scale);
        dstRect.right = (int) (centerX + (minDstRect.right - centerX) * scale);
        dstRect.top = (int) (centerY + (minDstRect.top - centerY) * scale);
        //adjust the height of dst rect to fix the aspect ratio
        dstRect.bottom = dstRect.top + dstRect.width() * bitmap.getHeight() / bitmap.getWidth();
        dstRect.offset(offset.x, offset.y);
        float shownLeft = dstRect.left;
        float shownTop = dstRect.top;

        // Each edge is pushed back so the image still covers the window: its left is never right
        // of the window's left, its right never left of the window's right, and likewise
        // vertically.
        if (dstRect.left > cropRect.left) {
            dstRect.offset(cropRect.left - dstRect.left, 0);
        }
        if (dstRect.right < cropRect.right) {
            dstRect.offset(cropRect.right - dstRect.right, 0);
        }
        if (dstRect.top > cropRect.top) {
            dstRect.offset(0, cropRect.top - dstRect.top);
        }
        if (dstRect.bottom < cropRect.bottom) {
            dstRect.offset(0, cropRect.bottom - dstRect.bottom);
        }
        // The pan follows the clamps, so dragging back responds at once.
        offset.offset(dstRect.left - shownLeft, dstRect.top - shownTop);
        Log.d(TAG, "mMinDstRect:" + minDstRect);
        Log.d(TAG, "test scale ratio:" + ((float) bitmap.getWidth() / bitmap.getHeight()) + "?=" + (dstRect.width() / dstRect.height()));
    }

    /**
     * Get the cropping result rect in original bitmap.
     *
     * @return rect of cropping result
     */
    public Rect getResultCropRect() {
        // Needs a bitmap and a drawn frame, since dstRect is only filled by updateDstRect. Takes
        // the window relative to dstRect's top-left, then scales by bitmap width over shown width;
        // the same factor serves both axes because dstRect keeps the bitmap's ratio. Example: a
        // 400 px bitmap shown 1000 wide gives s = 0.4; window 250..750 with dstRect.left = -250
        // maps to 200..400.
        Rect src = new Rect();
        double s = bitmap.getWidth() / dstRect.width();
        src.left = (int) (cropRect.left - dstRect.left);
        src.top = (int) (cropRect.top - dstRect.top);
        src.right = (int) (cropRect.right - dstRect.left);
        src.bottom = (int) (cropRect.bottom - dstRect.top);

        src.left = (int) (src.left * s);
        src.top = (int) (src.top * s);
        src.right = (int) (src.right * s);
        src.bottom = (int) (src.bottom * s);
        return src;
    }

    /**
     * Get the cropping result rect in a rect with same ratio equals to width/height
     *
     * @param width     the width of result rect
     * @return  the result bounds in new rect
     */
    public RectF getResultInRect(float width) {
        RectF result = new RectF();
        // Zero or negative widths fall back to 1.
        width = width > 0 ? width : 1;
        // Example: a 500 px window and width 1000 give 2.
        float scale = width / cropRect.width();
        Log.d(TAG, "getResultInRect: scale=" + scale);
        result.set(dstRect);
        // Result is the image relative to the window, so negative left or top means the image
        // starts before the window's edge.
        result.offset(-cropRect.left, -cropRect.top);
        Log.d(TAG, "getResultInRect: 1. result=" + result);
        // The crop rect's top-left is the origin of result, so scaling is about (0, 0).
        result.left *= scale;
        result.right *= scale;
        result.top *= scale;
        result.bottom *= scale;
        Log.d(TAG, "getResultInRect: 2. result=" + result);
        return result;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Factors multiply across a pinch; the floor of 1 is applied in updateDstRect.
        scale *= detector.getScaleFactor();
        // Without a bitmap scale still accumulates and is clamped at the next draw.
        if (bitmap != null) {
            updateDstRect();
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true keeps the detector sending onScale for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    public Rect getCropRect() {
        // Returns the live field, so changes made by a caller move the crop window.
        return cropRect;
    }
}
