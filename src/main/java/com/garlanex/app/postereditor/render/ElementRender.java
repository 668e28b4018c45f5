/*
 * Sizes, positions and decorates an element view from its model attributes. setupAttribute
 * converts w, h, left, top, rotate, opacity, index, boxshadow and borderradius into pixel
 * geometry, transforms and paint state. onSizeChanged rebuilds the drawing rectangle, the rounded
 * clip path and the box shadow for the new size, and reapplies rotation and scale so their pivot
 * follows the centre. Box-shadow building can be deferred with markShadowPending and resumed with
 * refreshShadow. A cached hit rectangle is cleared by the position, rotation, scale and
 * size-change handlers and recomputed lazily by getHitRect.
 */
package com.garlanex.app.postereditor.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.garlanex.app.postereditor.PosterConfig;
import com.garlanex.app.postereditor.model.Element;
import com.garlanex.app.postereditor.model.PropertyMap;
import com.garlanex.app.postereditor.render.view.ElementLayout;
import com.garlanex.app.postereditor.utils.NinePatchUtils;
import com.garlanex.app.util.log.Logger;

public abstract class ElementRender<T extends Element> extends DataRender<T> {
    private static final boolean debug = false;
    public static String TAG = "ElementRender";
    private static final boolean logEnabled = PosterConfig.legacyMode;
    /**
     * Model size in pixels, truncated from the w and h attributes; onMeasure reports exactly these
     * regardless of the parent's measure specs.
     */
    protected int width;
    protected int height;
    /**
     * Position within the parent, applied directly through layout() by setLayoutLeft and
     * setLayoutTop.
     */
    protected int layoutLeft;
    protected int layoutTop;
    private int opacity;

    /**
     * An empty rectangle marks the cache as stale.
     */
    private Rect hitRect = new Rect();
    /**
     * Starts true, so the first setOutScreen(false) counts as a change and reaches
     * onOutScreenChanged.
     */
    private boolean outScreen = true;
    private float scale = 1.0f;
    /**
     * Stays -1 until an index attribute arrives.
     */
    private int zIndex = -1;
    private boolean topClicked;
    private PorterDuffXfermode xfermode;
    private float borderRadiusPercent;
    private Path clipPath;
    /**
     * Initialised while the view still has no size, so it starts empty and buildShadow does
     * nothing until onSizeChanged sets it.
     */
    protected RectF drawRect = new RectF(0, 0, getWidth(), getHeight());
    private float shadowRadius;
    private boolean shadowPending;

    private Paint shadowPaint = new Paint();
    private RectF shadowRect;
    private Bitmap shadowBitmap;
    /**
     * Pixel size of 30dp; boxshadow is a percentage of it, so on a density-2 screen shadowUnit is
     * 60 and boxshadow 50 gives a shadow radius of 30.
     */
    private float shadowUnit = 30 * getResources().getDisplayMetrics().density;
    private NinePatch shadowPatch;
    /**
     * Corner radius in pixels, derived from borderRadiusPercent and drawRect in buildClipPath.
     */
    private float cornerRadius;

    public ElementRender(Context context) {
        super(context);
        // Lets children draw outside this view's bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void setupAttribute(final String key, final PropertyMap d) {
        // Keys not listed are ignored; subclasses handle their own keys and delegate the rest
        // here. Float values are truncated toward zero by the int casts.
        switch (key) {
            case "w":
                setWidth((int) d.getFloatAt(key));
                break;
            case "h":
                setHeight((int) d.getFloatAt(key));
                break;
            case "left":
                setLayoutLeft((int) d.getFloatAt(key));
                break;
            case "top":
                setLayoutTop((int) d.getFloatAt(key));
                break;
            case "rotate":
                setRotate(d.getFloat(key, 0));
                break;
            case "opacity":
                // Maps 0..1 onto 0..255, defaulting to fully opaque; 0.5 becomes 127.
                setOpacity((int) (d.getFloat(key, 1) * 255));
                break;
            case "index":
                setZIndex(d.getIntValue(key));
                break;
            case "boxshadow":
                setBoxShadowRadius(d.getFloat(key, 0) * shadowUnit / 100);
                break;
            case "borderradius":
                // A borderradius of 100 becomes 0.5, which buildClipPath turns into half the
                // shorter side: for a 200x100 element the corner radius is 50.
                setBorderRadiusPercent(d.getFloat(key, 0) / 200);
                break;
        }
    }

    public void setLayoutLeft(int left) {
        layoutLeft = left;
        getWidth();
        // Applies the new frame at once with the current width and height instead of waiting for a
        // layout pass.
        layout(layoutLeft, layoutTop, layoutLeft + width, layoutTop + height);
        hitRect.setEmpty();
        Logger.info(TAG + getId(), "setLayoutLeft:" + left + ", width=" + getWidth());
    }

    public void setLayoutTop(int top) {
        layoutTop = top;
        getHeight();
        layout(layoutLeft, layoutTop, layoutLeft + width, layoutTop + height);
        hitRect.setEmpty();
        Logger.info(TAG + getId(), "setLayoutTop:" + top + ", height=" + getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the incoming specs, but this view always reports its model
        // size, then pushes that size into its layout params.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
        setHeight(height);
        setWidth(width);
    }

    /**
     * Hook for subclasses whose layout-params height should differ from the model height.
     */
    protected int getLayoutParamHeight() {
        return height;
    }

    public void setHeight(int height) {
        // Acts only on a real change: the frame's bottom moves at once, and when layout params
        // exist they are updated and a layout requested so the parent's next pass keeps the same
        // size.
        if (this.height != height) {
            this.height = height;
            setBottom(getTop() + this.height);
            if (getLayoutParams() != null) {
                getLayoutParams().height = getLayoutParamHeight();
                requestLayout();
            }
        }
    }

    public void setWidth(int width) {
        if (this.width != width) {
            this.width = width;
            setRight(this.width + getLeft());
            if (getLayoutParams() != null) {
                getLayoutParams().width = width;
                requestLayout();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setHeight(height);
        setWidth(width);
    }

    public void setScale(float scale) {
        boolean scaleChanged = this.scale != scale;
        this.scale = scale;
        // Pivot at the integer-halved centre so scaling happens around the middle of the view.
        setPivotX(getWidth() / 2);
        setPivotY(getHeight() / 2);
        setScaleX(scale);
        setScaleY(scale);
        invalidate();
        hitRect.setEmpty();
        // Transforms are reapplied on every call, but the subclass hook fires only when the value
        // actually changed.
        if (scaleChanged) {
            onScaleChanged(scale);
        }
    }

    protected void onScaleChanged(float scale) {
    }

    public void setRotate(float rotation) {
        setPivotX(getWidth() / 2);
        setPivotY(getHeight() / 2);
        setRotation(rotation);
        invalidate();
        hitRect.setEmpty();
    }

    public int getParentHeight() {
        ViewParent p = getParent();
        // Returns 0 when the view is detached or its parent is not a ViewGroup.
        if (p != null && p instanceof ViewGroup) {
            return ((ViewGroup) p).getHeight();
        }
        return 0;
    }

    public void setOpacity(int opacity) {
        if (this.opacity != opacity) {
            this.opacity = opacity;
            onOpacityChanged(opacity);
            invalidate();
        }
    }

    protected void onOpacityChanged(int opacity) {
    }

    public int getOpacity() {
        return opacity;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        View innerView = getInnerView();
        if (innerView != null) {
            layoutInnerView(innerView, w, h);
        }
        // Rotation and scale are reapplied so their pivots move to the centre of the new size.
        if (getRotation() != 0) {
            setRotate(getRotation());
        }
        if (scale != 1) {
            setScale(scale);
        }
        hitRect.setEmpty();

        // The clip path follows the new drawRect; while a shadow is pending the old shadow bitmap
        // is recycled and dropped instead, so drawBoxShadow draws nothing until refreshShadow
        // rebuilds it.
        drawRect.set(0, 0, w, h);
        buildClipPath();
        if (!isShadowPending()) {
            buildShadow();
        } else {
            if (shadowBitmap != null) {
                shadowBitmap.recycle();
            }
            shadowBitmap = null;
            shadowPatch = null;
        }
    }

    protected void layoutInnerView(View innerView, int w, int h) {
        innerView.layout(0, 0, w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing holds this object's monitor, so it cannot overlap other code that synchronizes
        // on the same render.
        synchronized (this) {
            boolean hardware = canvas.isHardwareAccelerated();
            int softSaveCount = 0;
            // Hardware canvases get an offscreen layer, software canvases a plain save; either way
            // restoreToCount removes the clip afterwards.
            if (hardware) {
                softSaveCount = canvas.saveLayer(null, null, 2);
            } else {
                softSaveCount = canvas.save();
            }
            // Children and the DataRender draw hooks are clipped to the rounded rectangle only
            // when there is a corner radius.
            if (cornerRadius > 0 && clipPath != null) {
                canvas.clipPath(clipPath);
            }
            super.dispatchDraw(canvas);
            canvas.restoreToCount(softSaveCount);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.info(TAG, "onVisibilityChanged:" + visibility);
    }

    public void setOutScreen(boolean outScreen) {
        if (this.outScreen != outScreen) {
            this.outScreen = outScreen;
            onOutScreenChanged(this.outScreen);
        }
    }

    protected void onOutScreenChanged(boolean out) {
    }

    public boolean isOutScreen() {
        return outScreen;
    }

    public Rect getHitRect() {
        // The rect is filled on first use and then reused; callers receive the cached instance
        // itself.
        if (hitRect.isEmpty()) {
            getHitRect(hitRect);
        }
        return hitRect;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Logger.info(getClass().getSimpleName(), "dispatchTouchEvent:isClickable=" + isClickable());
        // A non-clickable render declines the whole touch stream, leaving the event unconsumed for
        // other views.
        if (!isClickable()) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    public boolean isShadowable() {
        return false;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
        ViewGroup parent = (ViewGroup) getParent();
        // The parent ElementLayout is asked to recompute its child order after the index changes.
        if (parent instanceof ElementLayout) {
            ((ElementLayout) parent).invalidateOrder();
        }
        // A redraw is requested only when called on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {// main thread
            postInvalidate();
        }
    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        // Returning true tells the framework this view applies the alpha itself, which here goes
        // through setOpacity.
        setOpacity(alpha);
        return true;
    }

    public boolean isTopClicked() {
        return topClicked;
    }

    public void setTopClicked(boolean topClicked) {
        this.topClicked = topClicked;
    }

    public void markShadowPending() {
        // While pending, buildShadow does nothing and onSizeChanged discards the old shadow;
        // refreshShadow clears the flag and builds it.
        shadowPending = true;
    }

    public void refreshShadow() {
        shadowPending = false;
        buildShadow();
        invalidate();
    }

    public boolean isShadowPending() {
        return shadowPending;
    }

    public float getBorderRadiusPercent() {
        return borderRadiusPercent;
    }

    public void setBorderRadiusPercent(float borderRadiusPercent) {
        if (this.borderRadiusPercent != borderRadiusPercent) {
            this.borderRadiusPercent = borderRadiusPercent;
            buildClipPath();
            buildShadow();
            invalidate();
        }
    }

    private void buildClipPath() {
        if (clipPath == null) {
            clipPath = new Path();
        }
        clipPath.reset();
        // For a 200x100 rect with borderRadiusPercent 0.25 the radius is 25.
        cornerRadius = Math.min(drawRect.width(), drawRect.height()) * borderRadiusPercent;
        clipPath.addRoundRect(drawRect, cornerRadius, cornerRadius, Path.Direction.CCW);
    }

    protected void buildShadow() {
        // Nothing is built for an empty drawRect or while a shadow is pending.
        if (!drawRect.isEmpty() && !isShadowPending()) {
            if (shadowRect == null) {
                shadowRect = new RectF();
            }
            if (shadowPaint == null) {
                shadowPaint = new Paint();
            }
            Paint shadowPaint = this.shadowPaint;
            shadowPaint.setAntiAlias(true);
            shadowPaint.setFilterBitmap(true);
            shadowPaint.setDither(true);
            shadowPaint.setStyle(Paint.Style.FILL);
            shadowPaint.setColor(Color.BLACK);
            float w = drawRect.width();
            float h = drawRect.height();
            // The shadow extends twice the blur radius beyond each edge; clipSize covers two
            // corner radii plus 2px of stretchable middle.
            float shadowW = shadowRadius * 2;
            float clipSize = cornerRadius * 2;
            clipSize += 2;
            shadowRect.set(-shadowW, -shadowW, w + shadowW, h + shadowW);
            // Blurred black shadow with no offset, drawn around the filled shape.
            shadowPaint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);

            // Draw a small shadowed tile; its centre is stretched as a nine-patch over the whole shadow area.
            int size = (int) (shadowW * 2 + clipSize);

            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas shadowCanvas = new Canvas();
            shadowCanvas.setBitmap(bitmap);

            shadowCanvas.translate(shadowW, shadowW);
            RectF shadeRect = new RectF(0, 0, clipSize, clipSize);
            Path p = new Path();
            if (cornerRadius > 0) {
                p.addRoundRect(shadeRect, cornerRadius, cornerRadius, Path.Direction.CCW);
            } else {
                p.addRect(shadeRect, Path.Direction.CCW);
            }
            shadowCanvas.drawPath(p, shadowPaint);

            // Only the 2px band around the tile's centre stretches. For a radius of 10 and no
            // corners, shadowW is 20, clipSize 2 and size 42, so pixels 20..22 stretch and the
            // blurred edges keep their size when drawn into shadowRect.
            shadowPatch = NinePatchUtils.createNinePatch(bitmap, size / 2 - 1, size / 2 - 1, size / 2 + 1, size / 2 + 1, "box-shadow");
            shadowBitmap = bitmap;
        }
    }

    public void drawBoxShadow(Canvas canvas) {
        // Draws only once a shadow has been built; shadowRect and clipPath are in this view's
        // local coordinates, so the canvas must be too.
        if (shadowPatch != null) {
            int shadowSaveCount = canvas.save();
            if (clipPath != null) {
                // Clipping out the element shape keeps the shadow from painting over the
                // element's own area.
                canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
            } else {
                // Before any clip path exists, the plain rectangle is excluded instead.
                canvas.clipRect(drawRect, Region.Op.DIFFERENCE);
            }
            shadowPatch.draw(canvas, shadowRect);
            canvas.restoreToCount(shadowSaveCount);
        }
    }

    public boolean isFrozen() {
        return false;
    }

    public void setBoxShadowRadius(float shadowRadius) {
        // A changed radius rebuilds the shadow at once unless it is pending.
        if (this.shadowRadius != shadowRadius) {
            this.shadowRadius = shadowRadius;
            buildShadow();
            invalidate();
        }
    }

    public RectF getDrawRect() {
        return drawRect;
    }
}
