/*
 * Shows a bitmap behind a crop rectangle and lets the user pan it with one finger and pinch-scale
 * it with two, always keeping the image covering the crop area. setImage stores the bitmap and a
 * blurred copy, builds a CropBounds and calls updateLayout, which sizes the crop rectangle to the
 * padded view at cropRatio. The matrices are built lazily by prepareMatrices during the first
 * onDraw, so touch handling, getCropResult and the crop getters only work after one draw.
 * onTouchEvent rewrites displayImageMatrix and imageCropInverse from snapshots taken when fingers
 * go down. onDraw paints the sharp image, then clips out the crop shape (rectangle, mask path or
 * frame-inset rectangle) and paints the blur and a dim overlay outside it; getCroppedBitmap and
 * getOutMaskImage render offscreen bitmaps from the same state.
 */
package com.garlanex.app.common.imagecrop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.garlanex.app.postereditor.PosterConfig;
import com.garlanex.app.postereditor.editor.base.ElementUtils;
import com.garlanex.app.postereditor.utils.BitmapUtils;
import com.garlanex.app.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * CropView是对图片显示、截图的封装，提供图片截取、缩放、拖动的功能
 */
public class CropView extends View {

    /**
     * Tag for every Logger and Log call in this view.
     */
    private static final String logTag = "CropView";

    /**
     * Values of touchMode: ACTION_DOWN sets modeDrag, ACTION_POINTER_DOWN sets modeZoom, and any
     * finger lift or cancel sets modeNone, after which ACTION_MOVE does nothing until the next
     * down event.
     */
    private static final int modeNone = 0;
    private static final int modeDrag = 1;
    private static final int modeZoom = 2;

    /**
     * Screen position of the first finger at ACTION_DOWN; each drag move uses the offset from here
     * and applies it to startDisplayMatrix, so moves never add up on top of each other.
     */
    float touchDownX = 0, touchDownY = 0;
    /**
     * Midpoint of the two fingers at ACTION_POINTER_DOWN; pinch scaling pivots around it.
     */
    PointF pinchPoint = new PointF();
    /**
     * Finger distance at ACTION_POINTER_DOWN; the pinch factor is current distance divided by
     * this, e.g. 200 px at start and 300 px now gives 1.5.
     */
    float initialSpacing = 1f;
    /**
     * Angle between the two fingers at ACTION_POINTER_DOWN, subtracted from the current angle
     * during a pinch move.
     */
    float initialAngle = 0;
    /**
     * Copies of displayImageMatrix and imageCropInverse taken on each down event; every
     * ACTION_MOVE restarts from them before applying its offset or scale.
     */
    Matrix startDisplayMatrix = new Matrix();
    Matrix startInverseMatrix = new Matrix();
    /**
     * Bitmap size after setImage; updateLayout replaces it with the displayed size once it has
     * moved or scaled the image. setCropRatio reads it for negative ratios.
     */
    private float imageWidth, imageHeight;
    /**
     * Per-axis factors updateLayout needs to make the image at least as wide and as tall as the
     * crop rectangle.
     */
    private float widthScale, heightScale;
    int touchMode = 0;
    /**
     * Passed to MatrixUtils.computeImageMatrix when the image matrix is built.
     */
    private int rotation = 0;
    /**
     * Set by setImage and requestReset; the next onDraw clears it and drops both matrices so
     * prepareMatrices rebuilds them.
     */
    private boolean needsReset = false;
    /**
     * Shrink insetViewRect, the area the crop rectangle is mapped into; setup sets both to 0.
     */
    private int insetX = 0;
    private int insetY = 0;
    /**
     * ARGB colour of the overlay drawn over everything outside the crop shape.
     */
    private int overlayColor = 0x20000000;
    private int borderColor = 0xFFFFFFFF;
    /**
     * setup overwrites this with 45 dp rounded to the nearest pixel.
     */
    private int handleSize = 90;
    private Paint bitmapPaint;
    /**
     * blurredImage is drawn outside the crop shape; it stays null if blurring threw, and then only
     * the overlay dims that area.
     */
    private Bitmap sourceBitmap, blurredImage;
    private Paint overlayPaint, borderPaint;
    /**
     * Created in setImage; while it is null most public methods and onDraw return early.
     */
    private CropBounds cropBounds;
    /**
     * viewRect covers the whole view and receives the overlay; insetViewRect is the same area
     * minus insetX and insetY, and is where the crop rectangle is mapped.
     */
    private RectF viewRect;
    private RectF insetViewRect;
    /**
     * Crop width divided by height. 0 means the bitmap's own ratio and -1 is handled in
     * updateLayout; setCropRatio replaces other negative values before storing.
     */
    private float cropRatio = 1;
    private float pinchCenterX, pinchCenterY;
    /**
     * Image bounds mapped through displayImageMatrix; recomputed after every matrix change so the
     * touch clamps compare the current position with cropInScreen.
     */
    private RectF imageDisplayRect = new RectF();
    /**
     * When set, applyDefaultRatioRect uses it to place the image on the first build of the
     * matrices.
     */
    private RectF defaultCropRect;
    /**
     * Maps bitmap coordinates to view coordinates; null until prepareMatrices builds it and again
     * after resetMatrices.
     */
    private Matrix displayImageMatrix;
    /**
     * Maps the crop bounds from CropBounds into insetViewRect; null until prepareMatrices
     * succeeds.
     */
    private Matrix cropMatrix;
    /**
     * When non-null the crop shape is this path: onDraw clips it out of the blur and overlay and
     * strokes it as the border.
     */
    private Path maskPath;
    private Path framePath;
    /**
     * cropInScreen shrunk by framePadding on each side; the image shows through this rectangle
     * when a frame image is set.
     */
    private RectF frameRect;
    /**
     * Bounds of maskPath, recomputed whenever the path is set or rescaled.
     */
    private RectF maskBounds;
    /**
     * Crop rectangle in view coordinates, produced by mapping the crop bounds through cropMatrix.
     */
    private RectF cropInScreen;
    /**
     * Drawn over cropInScreen; setMaskPath clears it and setFrameImage clears maskPath, so at most
     * one of the two is active.
     */
    private Bitmap frameImage;
    /**
     * Receives the same pans and scales as displayImageMatrix during gestures; getCropResult
     * inverts it to take the crop rectangle back to the position the image had when the matrices
     * were built.
     */
    private Matrix imageCropInverse;
    /**
     * Copy of displayImageMatrix taken when it is built, before any gesture; getCropResult uses it
     * to convert view coordinates back to bitmap coordinates.
     */
    private Matrix savedDisplayMatrix;

    /**
     * Inset of the frame opening; updateLayout rescales it with the crop width.
     */
    private int framePadding = 20;

    public static final float DEFAULT_MARGIN = 20f;

    /**
     * While true, updateLayout returns at once, so size or ratio changes leave the crop rectangle
     * alone.
     */
    private boolean cropFixed;
    public List<float[]> matrixHistory = new ArrayList<>();
    /**
     * Set by rescaleMask after it moves the mask to the origin; onDraw then shifts it once to
     * cropInScreen's top-left and clears the flag.
     */
    private boolean maskOffsetPending;
    private CropListener cropListener;

    /**
     * Last cover scale chosen by updateLayout.
     */
    private float lastScale = 1;

    /**
     * Each constructor finishes in setup, so the paints exist before any draw.
     */
    public CropView(Context context) {
        super(context);
        setup(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * Four-argument View constructor, available from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CropView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context);
    }

    private void setup(Context context) {
        final Resources resources = context.getResources();
        final float density = resources.getDisplayMetrics().density;

        insetX = 0;
        insetY = 0;

        // Handle size in pixels, rounded; at density 2.0 it is (int)(90 + 0.5) = 90.
        handleSize = (int)(density * 45 +.5);

        // Antialiasing and bitmap filtering smooth the image when the matrix scales it.
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        overlayPaint = new Paint();
        overlayPaint.setColor(overlayColor);
        overlayPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        // Border stroke is 2 dp wide, converted to pixels by DensityUtils.
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2));

        // Created once here; later code only resets or edits it, so prepareMatrices can post
        // scales onto it directly.
        imageCropInverse = new Matrix();

    }

    /**
     * Starts a new image: stores the bitmap, builds CropBounds with the full bitmap as image
     * bounds and the given crop rectangle, and asks the next draw to rebuild all matrices.
     */
    public void setImage(Bitmap bitmap, RectF cropRect, int rotation) {
        sourceBitmap = bitmap;

        // Blurring runs inside a catch of Throwable, so any failure only leaves blurredImage null
        // instead of aborting setImage.
        try {
            blurredImage = BitmapUtils.renderScriptBlur(getContext(), sourceBitmap, 3f, 0.5f);
        } catch(Throwable t) {
            blurredImage = null;
        }

        this.rotation = rotation;

        // The image bounds start at 0,0 and span the bitmap's width and height.
        RectF bitmapRect = new RectF();
        bitmapRect.right = bitmap.getWidth();
        bitmapRect.bottom = bitmap.getHeight();
        cropBounds = new CropBounds(bitmapRect, cropRect, new Rect());

        // The old matrices belong to the previous image; the next onDraw drops and rebuilds them.
        needsReset = true;

        imageWidth = bitmapRect.right - bitmapRect.left;
        imageHeight = bitmapRect.bottom - bitmapRect.top;

        // Before measuring both sizes are 0, so updateLayout returns early and onSizeChanged
        // performs the layout later.
        updateLayout(getMeasuredWidth(), getMeasuredHeight());

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout(w, h);
        invalidate();
    }

    /**
     * Sizes the crop rectangle to fit the padded view at the chosen ratio and, once the matrices
     * exist, re-maps cropInScreen and moves and scales the image until it covers the crop
     * rectangle again. setCropRatio and onSizeChanged call it; it returns early with no
     * CropBounds, a fixed crop, a non-positive size, or ratio 0 without a bitmap.
     */
    private void updateLayout(int viewWidth, int viewHeight) {

        if (cropBounds == null) return;

        if (cropFixed) return;

        if ( (viewWidth <= 0) || (viewHeight <= 0)) {
            return;
        }

        // 截图框的宽高比
        float bitmapCropRatio;

        // cropRatio为0时使用bitmap的宽高比
        if (cropRatio == 0) {
            // sourceBitmap == null的话直接返回
            if (sourceBitmap == null) return;
            // bitmapCropRatio为bitmap的宽高比
            bitmapCropRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
        }
        else if (cropRatio == -1) {
            // thisView的宽高比（整数相除）
            bitmapCropRatio = getWidth() / getHeight();
        } else {
            // Any ratio other than 0 and -1 is used as given.
            bitmapCropRatio = cropRatio;
        }

        // thisView的宽度 - padding
        final int paddedViewWidth = viewWidth - (getPaddingLeft() + getPaddingRight());
        // thisView的高度 - padding
        final int paddedViewHeight = viewHeight - (getPaddingTop() + getPaddingBottom());

        // thisView的宽高比
        float viewCropRatio = (float) paddedViewWidth / (float) paddedViewHeight;

        // map the cropRatio to be a reasonable size
        //将cropRatio映射为一个合适的值
        float mappedWidth;
        float mappedHeight;

        // 如果thisView的宽高比大于截图比例，高度占满，宽度按比例计算
        if (viewCropRatio > bitmapCropRatio) {
            // When the view is relatively wider than the ratio, height fills and width follows;
            // padded 1000x800 with ratio 1 gives 800x800, while ratio 2 falls to the else branch
            // and gives 1000x500.
            mappedHeight = paddedViewHeight;
            mappedWidth = mappedHeight * bitmapCropRatio;
        } else {
            // 否则宽度占满，高度按比例计算
            mappedWidth = paddedViewWidth;
            mappedHeight = mappedWidth / bitmapCropRatio;
        }

        // viewRect and insetViewRect exist only after the first prepareMatrices, so before that
        // only the crop bounds change here.
        if (viewRect != null) {// viewRect       //view的rect
            viewRect.set(0, 0, viewWidth, viewHeight);
            insetViewRect.set(viewRect);
            insetViewRect.inset(insetX, insetY);
        }

        // set the size of the maximum image bounds
        cropBounds.setBounds(0, 0, mappedWidth, mappedHeight);

        // set the cropRect to be the same as the mapped size
        if (cropInScreen != null) {
            // cropInScreen is null before the first draw; prepareMatrices then maps the crop
            // bounds itself.
            cropBounds.copyCropBounds(cropInScreen);
        }

        // 将截图框映射到view中
        if (cropMatrix != null && MatrixUtils.computeCropMatrix(cropMatrix, cropInScreen, insetViewRect)) {
            // computeCropMatrix refills cropMatrix for the new crop bounds, and cropInScreen is
            // mapped only when it reports success.
            cropMatrix.mapRect(cropInScreen);
        }

        // Make the image cover the crop rectangle
        if (cropInScreen != null) {
            // The image matrix restarts from identity, so the image sits at its raw bounds before
            // being centred and scaled onto the crop rectangle.
            cropBounds.copyImageBounds(imageDisplayRect);
            displayImageMatrix.reset();
            imageCropInverse.reset();
            // Nothing moves when the raw image already encloses the crop rectangle.
            if (!contains(imageDisplayRect, cropInScreen) ){
                //两个rect中点的差
                float diffX = cropInScreen.centerX() - imageDisplayRect.centerX();
                // Centring first lets a single scale about the crop centre finish the cover.
                float diffY = cropInScreen.centerY() - imageDisplayRect.centerY();

                //平移之
                displayImageMatrix.postTranslate(diffX, diffY);
                cropBounds.copyImageBounds(imageDisplayRect);
                displayImageMatrix.mapRect(imageDisplayRect);

                invalidate();

                //平移后可能仍然有在cropRect外的情况，所以需要缩放
                if (!contains(imageDisplayRect, cropInScreen)) {
                    // Centring is not enough when the image is smaller than the crop rectangle on
                    // an axis.
                    float displayWidth = imageDisplayRect.right - imageDisplayRect.left;
                    float displayHeight = imageDisplayRect.bottom - imageDisplayRect.top;

                    float cropWidth = cropInScreen.right - cropInScreen.left;
                    float cropHeight = cropInScreen.bottom - cropInScreen.top;

                    if (cropWidth > displayWidth) {
                        widthScale = cropWidth / displayWidth;
                    } else {
                        widthScale = 1;
                    }

                    if (cropHeight > displayHeight) {
                        heightScale = cropHeight / displayHeight;
                    } else {
                        heightScale = 1;
                    }

                    // The larger factor covers both axes; a 600x900 image under an 800x800 crop
                    // gives widthScale 1.333 and heightScale 1, so it scales by 1.333 to 800x1200.
                    float maxscale = Math.max(widthScale, heightScale);
                    lastScale = maxscale;

                    // 执行缩放
                    displayImageMatrix.postScale(maxscale, maxscale, cropInScreen.centerX(), cropInScreen.centerY());
                    cropBounds.copyImageBounds(imageDisplayRect);
                    displayImageMatrix.mapRect(imageDisplayRect);

                    invalidate();
                }

                // From here imageWidth and imageHeight hold the displayed size, which setCropRatio
                // uses for negative ratios.
                imageWidth = imageDisplayRect.right - imageDisplayRect.left;
                imageHeight = imageDisplayRect.bottom - imageDisplayRect.top;
            }
        }

        if (frameImage != null) {
            // Scales the 20 px margin with the frame's on-screen size: an 800 px crop and a 400 px
            // wide frame give 800 / 400 * 20 = 40.
            framePadding = (int) (mappedWidth / (float) frameImage.getWidth() * DEFAULT_MARGIN);
        }

        // Fits the mask path to the new crop size.
        rescaleMask();
    }


    /**
     * Places the image using defaultCropRect the first time the matrices are built. Returns false,
     * so prepareMatrices falls back to computeImageMatrix, when either rectangle is missing or the
     * mapped rectangle's aspect ratio differs from the image's by more than 0.0001.
     */
    private boolean applyDefaultRatioRect() {
        if (defaultCropRect == null || cropInScreen == null) return false;

        cropBounds.copyImageBounds(imageDisplayRect);
        RectF button = ElementUtils.mapRectToFrame(imageDisplayRect.width(), imageDisplayRect.height(),
                cropInScreen.width(), cropInScreen.height(), defaultCropRect);
        // The mapped rectangle must have the image's shape, since a single uniform scale has to
        // turn one into the other.
        if (Math.abs(button.width() / button.height() - imageDisplayRect.width() / imageDisplayRect.height()) > 0.0001) return false;
        // Scale turns the image into the mapped rectangle, raised when that would leave the crop
        // uncovered; a 1000x500 image mapped to 400x200 under a 300x300 crop first gets 0.4, then
        // 300 / 500 = 0.6 for the height.
        float scale = button.width() / imageDisplayRect.width();
        if (button.width() < cropInScreen.width()) {
            scale = cropInScreen.width() / imageDisplayRect.width();
        }
        if (button.height() < cropInScreen.height()) {
            scale = cropInScreen.height() / imageDisplayRect.height();
        }
        // Translation is applied before the scale, so the scale about the origin also multiplies
        // the offset.
        displayImageMatrix.reset();
        imageCropInverse.reset();
        float x = button.left + cropInScreen.left;
        float y = button.top + cropInScreen.top;
        displayImageMatrix.postTranslate(x, y);
        displayImageMatrix.postScale(scale, scale);
        // imageCropInverse is copied before the centring translation below, so it does not include
        // that shift.
        imageCropInverse.set(displayImageMatrix);
        displayImageMatrix.mapRect(imageDisplayRect);
        // Finally centres the scaled image on the crop rectangle.
        displayImageMatrix.postTranslate(cropInScreen.centerX() - imageDisplayRect.centerX(),
                cropInScreen.centerY() - imageDisplayRect.centerY());
        return true;
    }


    /**
     * The cropRatio is the aspect ratio (width/height) of the crop rectangle.
     * <p>
     * 0 means the crop rectangle uses the aspect ratio of the source bitmap.
     *
     * @return the image crop cropRatio of this CropView
     */
    public float getCropRatio() {
        return cropRatio;
    }

    /**
     * Sets the aspect ratio (width / height) of the crop rectangle.
     * <p>
     * A negative value uses the ratio of the default crop rect if one is set,
     * otherwise the ratio of the image (or 1 if the image has no height yet).
     * <p>
     * Use 0 to use the aspect ratio of the source bitmap.
     *
     * @param ratio The crop aspect ratio
     */
    public void setCropRatio(float ratio) {
        // Negative ratios resolve to the default rectangle's ratio, else the image's, else 1; with
        // no default rectangle and a 1200x800 image, -1 becomes 1.5.
        if (ratio < 0) {
            if (defaultCropRect != null) {
                ratio = defaultCropRect.width() / defaultCropRect.height();
            } else {
                if (imageHeight > 0) {
                    ratio = imageWidth / imageHeight;
                } else {
                    ratio = 1;
                }
            }
        }
        cropRatio = ratio;
        // Relayout at once so the crop rectangle, image placement and mask follow the new ratio.
        updateLayout(getWidth(), getHeight());
        invalidate();
    }

    /**
     * Also makes the crop ratio match the rectangle; passing null clears it and keeps the current
     * ratio.
     */
    public void setDefaultCropRect(RectF cropRect) {
        defaultCropRect = cropRect;
        if (defaultCropRect != null) {
            setCropRatio(defaultCropRect.width() / defaultCropRect.height());
        }
    }

    /**
     * Pins the crop bounds to the given view coordinates clamped to the view; setImage must have
     * run first because cropBounds is dereferenced.
     */
    public void setFixedCropRect(float l, float t, float r, float b) {
        // Setting the flag first makes later updateLayout calls leave these bounds alone.
        cropFixed = true;

        if (l < 0) l = 0;
        if (t < 0) t = 0;
        if (r > getWidth()) r = getWidth();
        if (b > getHeight()) b = getHeight();

        cropBounds.setBounds(l, t, r, b);
        if (cropInScreen != null) {
            cropInScreen.setEmpty();
        }
    }

    /**
     * Scales the mask so its bounds match the crop size, then moves it to the origin; onDraw later
     * offsets it to cropInScreen. A mask with empty bounds is dropped.
     */
    private void rescaleMask() {
        RectF cropRect = getCropRectF();
        if (maskPath == null || cropRect == null || cropRect.isEmpty()) return;
        if (maskBounds.isEmpty()) {
            maskPath = null;
            return;
        }
        Logger.debug(logTag, "resetMaskPath:" + maskBounds);

        Matrix matrix = new Matrix();
        // Per-axis scale from mask to crop: a 100x50 mask and a 400x200 crop give 4 and 4.
        matrix.setScale(cropRect.width() / maskBounds.width(), cropRect.height() / maskBounds.height());
        maskPath.transform(matrix);
        maskPath.computeBounds(maskBounds, false);
        Logger.debug(logTag, "resetMaskPath after scale:" + maskBounds);
        // Scaling about the origin also scales the mask's position, so the path is moved back to
        // 0,0 using its new bounds.
        maskPath.offset(0 - maskBounds.left, 0 - maskBounds.top);

        maskOffsetPending = true;
    }

    /**
     * Installs a crop shape. The path is copied into a Path owned by this view, the frame image is
     * dropped, and the crop ratio follows the path's bounds, which through updateLayout also
     * rescales it to the crop rectangle. The same instance as the current mask is ignored, and
     * null removes the mask.
     */
    public void setMaskPath(Path path) {
        if (path == maskPath) return;
        if (path == null) {
            maskPath = null;
            invalidate();
        } else {
            if (maskPath == null) {
                maskPath = new Path(path);
            } else {
                maskPath.set(path);
            }
            if (maskBounds == null) {
                maskBounds = new RectF();
            }
            frameImage = null;
            maskBounds.setEmpty();
            maskPath.computeBounds(maskBounds, false);
            setCropRatio(maskBounds.width() / maskBounds.height());
            invalidate();
        }
    }

    /**
     * Creating an empty path here makes maskPath non-null, so onDraw then takes the mask branch.
     */
    public Path getMaskPath() {
        if (maskPath == null) {
            maskPath = new Path();
        }
        return maskPath;
    }

    /**
     * Sets the frame inset directly; the next updateLayout with a frame image recomputes it.
     */
    public void setFramePadding(int padding) {
        framePadding = padding;
        invalidate();
    }


    /**
     * True when the first rectangle encloses the second, edges included; the parameter names
     * shadow fields of the same names.
     */
    private boolean contains(RectF cropBounds, RectF cropInScreen) {
        return cropBounds.left <= cropInScreen.left &&
                cropBounds.top <= cropInScreen.top &&
                cropBounds.right >= cropInScreen.right &&
                cropBounds.bottom >= cropInScreen.bottom;
    }

    /**
     * Maps the current crop back to bitmap coordinates. Needs savedDisplayMatrix and cropMatrix
     * from the first draw, and returns null if a matrix cannot be inverted or the crop does not
     * overlap the image.
     */
    public CropResult getCropResult() {
        CropResult result = new CropResult();

        RectF bitmapCropBounds = cropBounds.getImageBounds();
        RectF cropInScreen = cropBounds.getCropBounds();

        // imageDisplayRect1 is the image where it sat when the matrices were built; cropInScreen1
        // is the crop rectangle taken through cropMatrix and then the inverse of the gesture
        // matrix imageCropInverse into that same frame.
        RectF imageDisplayRect1 = new RectF();
        RectF cropInScreen1 = new RectF();

        // 逆矩阵
        Matrix tm = new Matrix();
        // 还原bitmap坐标
        savedDisplayMatrix.mapRect(imageDisplayRect1, bitmapCropBounds);

        tm.reset();
        if (imageCropInverse.invert(tm)) {
            tm.preConcat(cropMatrix);
        } else {
            return null;
        }
        tm.mapRect(cropInScreen1, cropInScreen);

        // 求两个矩形交集
        float[] corners = MatrixUtils.getCorners(MatrixUtils.cornersToRect(MatrixUtils.getCorners(cropInScreen1)));
        // constrainCorners limits the crop's corners to the initial image rectangle, so
        // coveredArea is the part of the crop that has image under it.
        MatrixUtils.constrainCorners(imageDisplayRect1, corners);

        RectF coveredArea = MatrixUtils.cornersToRect(corners);
        if (coveredArea.width() == 0 || coveredArea.height() == 0) return null;

        Matrix original = new Matrix();
        original.reset();
        // The inverse of the initial display matrix takes coveredArea from view to bitmap
        // coordinates.
        if (savedDisplayMatrix.invert(original)) {
            // 逆向
            RectF ff = new RectF();
            original.mapRect(ff, coveredArea);
            RectF ff1 = new RectF();
            cropMatrix.mapRect(ff1, cropInScreen);

            result.rawImageRect = bitmapCropBounds;
            result.rawIntersectionRect = ff;
            // displayMatrix is the live matrix object, so later gestures change what this result
            // holds.
            result.displayMatrix = displayImageMatrix;
            result.cropRect = ff1;

            Logger.debug(logTag, "rawImageRect: "+result.rawImageRect.toString() + ",rawIntersectionRect: "+result.rawIntersectionRect.toString());


        } else {
            return null;
        }

        return result;
    }


    /**
     * CropResult用来存储，截图后的矩阵关系和矩阵位置
     */
    public static class CropResult {
        // 截图区域
        public RectF cropRect;
        // 图片区域
        public RectF rawImageRect;
        public RectF rawIntersectionRect;
        public Matrix displayMatrix;
    }


    /**
     * Receives the outcome of a crop as a Uri, a file path, and a state flag.
     */
    public static interface CropListener {

        void onCropUri(Uri uri);

        void onCropPath(String path);

        void onCropState(boolean success);

    }

    /**
     * Each dispatch helper does nothing while no listener is set.
     */
    private void notifyCropCompleted(boolean success, Uri uri){
        dispatchState(false);
        if (success) {
            dispatchUri(uri);
        } else {
            dispatchPath(null);
        }
    }

    private void dispatchUri(Uri uri) {
        if (cropListener != null) {
            cropListener.onCropUri(uri);
        }
    }

    private void dispatchPath(String path) {
        if (cropListener != null) {
            cropListener.onCropPath(path);
        }
    }

    private void dispatchState(boolean success) {
        if (cropListener != null) {
            cropListener.onCropState(success);
        }
    }

    public Bitmap getFrameImage() {
        return frameImage;
    }

    /**
     * 设置相框图片
     */
    public void setFrameImage(Bitmap bitmap) {
        // Setting the same bitmap again is ignored; a new frame sets the crop ratio to the frame's
        // shape and removes any mask.
        if (bitmap == frameImage) return;
        frameImage = bitmap;
        if (frameImage != null) {
            setCropRatio((float)frameImage.getWidth() / (float)frameImage.getHeight());
        }
        maskPath = null;
        invalidate();
    }

    /**
     * 设置剪切结果监听器
     */
    public void setOnCropListener(CropListener listener) {
        cropListener = listener;
    }

    /**
     * @return 截图坐标
     */
    public RectF getCropRectF() {
        // Null until setImage has created CropBounds.
        return cropBounds==null?null:this.cropBounds.getCropBounds();
    }

    /**
     * @return 截图矩形
     */
    public Rect getCropRect() {
        // Unlike getCropRectF, this dereferences cropBounds without a null check.
        Rect r = new Rect();
        this.cropBounds.roundCropBounds(r);
        return r;
    }

    /**
     * @return 图片矩形
     */
    public RectF getImageRect() {
        return this.cropBounds.getImageBounds();
    }


    /**
     * @return 图片显示坐标
     */
    public RectF getImageDisplayRect() {
        // Returns the live rectangle, which every gesture and relayout rewrites.
        return imageDisplayRect;
    }

    /**
     * @return 截图显示坐标
     */
    public RectF getCropInScreen() {
        return cropInScreen;
    }

    /**
     * @return 图片显示矩阵
     */
    public Matrix getDisplayImageMatrix() {
        return displayImageMatrix;
    }

    /**
     * @return 图片逆向矩阵
     */
    public Matrix getImageCropInverse() {
        return imageCropInverse;
    }


    public void setOverlayShadowColor(int color) {
        overlayColor = color;
        overlayPaint.setColor(overlayColor);
        invalidate();
    }

    /**
     * No invalidate here, so the new colour appears on the next draw; a colour of 0 also stops the
     * mask border from being drawn.
     */
    public void setBorderColor(int color) {
        borderColor = color;
        borderPaint.setColor(borderColor);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Until a bitmap is set and the first draw has built both matrices, events are consumed
        // without effect; true is always returned so the view keeps receiving the gesture.
        if (displayImageMatrix == null)
            return true;
        if (cropMatrix == null)
            return true;
        if (sourceBitmap == null)
            return true;

        switch (event.getAction() & MotionEvent.ACTION_MASK) { //获取当前的动作掩码，ACTION_DOWN和ACTION_UP会有ACTION_POINTER_DOWN和ACTION_POINTER_UP
            case MotionEvent.ACTION_DOWN:
                touchMode = modeDrag; //第一支手指留在屏幕上，此时的event：ACTION_DOWN
                touchDownX = event.getX(); //获取第一个触摸点X坐标
                touchDownY = event.getY(); //获取第一个触摸点Y坐标
                //将手指按下的点设为开始点
                startDisplayMatrix.set(displayImageMatrix); //保存按下时的矩阵，移动是相对于按下的时候计算的
                // Drag and pinch moves start from these snapshots on every event.
                startInverseMatrix.set(imageCropInverse);
                break;

            case MotionEvent.ACTION_POINTER_DOWN: //当屏幕上已经有触点（手指）, 再有一个手指压下屏幕，此时的event：ACTION_POINTER_DOWN
                touchMode = modeZoom;
                startDisplayMatrix.set(displayImageMatrix); //保存按下时的矩阵
                startInverseMatrix.set(imageCropInverse);
                // The spacing, angle and midpoint helpers read pointers 0 and 1, which exist from
                // this event until a finger lifts.
                initialSpacing = spacing(event); //按下后两点间的距离
                initialAngle = angle(event);
                midPoint(pinchPoint, event); //按下后两个手指中心点
                pinchCenterX = pinchPoint.x;
                pinchCenterY = pinchPoint.y;
                break;

            case MotionEvent.ACTION_UP: //当屏幕上唯一的触点（手指）离开屏幕时，此时的event：ACTION_UP
            case MotionEvent.ACTION_POINTER_UP: //当屏幕上有多个触点时其中一个离开屏幕，此时的event：ACTION_POINTER_UP
            case MotionEvent.ACTION_CANCEL:
                float imageW = imageDisplayRect.left - cropInScreen.left;
                float imageH = imageDisplayRect.top - cropInScreen.top;
                float cropW = cropInScreen.right - imageDisplayRect.right;
                float cropH = cropInScreen.bottom - imageDisplayRect.bottom;
                if (touchMode != modeDrag && touchMode == modeZoom) {

                    Logger.debug(logTag, "dis rect left : " + imageDisplayRect.left);
                    Logger.debug(logTag, "dis rect top : " + imageDisplayRect.top);
                    Logger.debug(logTag, "dis rect right : " + imageDisplayRect.right);
                    Logger.debug(logTag, "dis rect bottom : " + imageDisplayRect.bottom);

                    Logger.debug(logTag, "crop rect left : " + cropInScreen.left);
                    Logger.debug(logTag, "crop rect top : " + cropInScreen.top);
                    Logger.debug(logTag, "crop rect right : " + cropInScreen.right);
                    Logger.debug(logTag, "crop rect bottom : " + cropInScreen.bottom);

                    if (contains(imageDisplayRect, cropInScreen)) {
                        float displayWidth = imageDisplayRect.right - imageDisplayRect.left;
                        float displayHeight = imageDisplayRect.bottom - imageDisplayRect.top;

                        float cropWidth = cropInScreen.right - cropInScreen.left;
                        float cropHeight = cropInScreen.bottom - cropInScreen.top;
                    }
                }
                // Any lift, including one of two fingers, ends the gesture; the remaining finger
                // cannot pan until a new ACTION_DOWN.
                touchMode = modeNone;
                break;

            case MotionEvent.ACTION_MOVE:
                float diffX, diffY;
                if (touchMode != modeZoom) {
                    if (touchMode == modeDrag) {

                        displayImageMatrix.set(startDisplayMatrix);
                        imageCropInverse.set(startInverseMatrix);

                        // Offset of the finger from where it went down, applied to the snapshot
                        // rather than the current matrix.
                        diffX = event.getX() - touchDownX;
                        diffY = event.getY() - touchDownY;

                        // imageDisplayRect is recomputed for the snapshot so the clamps below
                        // start from the finger-down position.
                        cropBounds.copyImageBounds(imageDisplayRect);
                        displayImageMatrix.mapRect(imageDisplayRect);

                        int paddingX = getPaddingLeft() * 2;

                        // 限制平移，使图片始终覆盖截图框
                        if (imageDisplayRect.left + diffX > cropInScreen.left) {
                            // Clamps keep the crop covered: with the image's left at 0 and the
                            // crop's left at 100, a 150 px move to the right is cut to 100. Right
                            // and bottom are checked after left and top and win if both apply.
                            diffX = cropInScreen.left - imageDisplayRect.left;
                        }
                        if (imageDisplayRect.top + diffY > cropInScreen.top) {
                            diffY = cropInScreen.top - imageDisplayRect.top;
                        }
                        if (imageDisplayRect.right + diffX < cropInScreen.right) {
                            diffX = cropInScreen.right - imageDisplayRect.right;
                        }
                        if (imageDisplayRect.bottom + diffY < cropInScreen.bottom) {
                            diffY = cropInScreen.bottom - imageDisplayRect.bottom;
                        }
                        displayImageMatrix.postTranslate(diffX, diffY);
                        // imageCropInverse gets the same translation so getCropResult can undo it.
                        imageCropInverse.postTranslate(diffX, diffY);
                        cropBounds.copyImageBounds(imageDisplayRect);
                        displayImageMatrix.mapRect(imageDisplayRect);

                        invalidate();
                    }

                } else {
                    // Pinches restart from the snapshot too, so scaleAll is the total factor since
                    // the second finger went down.
                    displayImageMatrix.set(startDisplayMatrix);
                    imageCropInverse.set(startInverseMatrix);
                    cropBounds.copyImageBounds(imageDisplayRect);
                    displayImageMatrix.mapRect(imageDisplayRect);
                    int paddingX = getPaddingLeft() * 2;

                    RectF imageRect = imageDisplayRect;

                    float newAngle = angle(event) - initialAngle;
                    float scaleAll = spacing(event) / initialSpacing;

                    Logger.debug(logTag, "scale : " + scaleAll);

                    // 缩放后图片不能小于截图框
                    if (imageRect.width() * scaleAll < cropInScreen.width()) {
                        // Minimum scale keeps the image at least as large as the crop: a 600 px
                        // wide image under a 500 px crop asked to scale 0.5 gets 500 / 600
                        // instead.
                        scaleAll = cropInScreen.width() / imageRect.width();
                    }

                    if (imageRect.height() * scaleAll < cropInScreen.height()) {
                        scaleAll = cropInScreen.height() / imageRect.height();
                    }

                    // 执行缩放
                    displayImageMatrix.postScale(scaleAll, scaleAll, pinchPoint.x, pinchPoint.y);
                    // 执行缩放
                    imageCropInverse.postScale(scaleAll, scaleAll, pinchPoint.x, pinchPoint.y);

                    displayImageMatrix.postTranslate(0, 0);
                    imageCropInverse.postTranslate(0, 0);

                    // After scaling about the finger midpoint the image may have slid off an edge
                    // of the crop, so the code measures it again.
                    cropBounds.copyImageBounds(imageDisplayRect);
                    displayImageMatrix.mapRect(imageDisplayRect);

                    float x = 0;
                    float y = 0;

                    // 平移回来，使图片覆盖截图框
                    if (imageDisplayRect.left > cropInScreen.left) {
                        // Shifts back by the exposed gap per axis; the right and bottom checks run
                        // last and win when both sides are open.
                        x = cropInScreen.left - imageDisplayRect.left;
                    }
                    if (imageDisplayRect.right < cropInScreen.right) {
                        x = cropInScreen.right - imageDisplayRect.right;
                    }
                    if (imageDisplayRect.top > cropInScreen.top) {
                        y = cropInScreen.top - imageDisplayRect.top;
                    }
                    if (imageDisplayRect.bottom < cropInScreen.bottom) {
                        y = cropInScreen.bottom - imageDisplayRect.bottom;
                    }

                    displayImageMatrix.postTranslate(x, y);
                    imageCropInverse.postTranslate(x, y);
                    cropBounds.copyImageBounds(imageDisplayRect);
                    displayImageMatrix.mapRect(imageDisplayRect);

                    Log.i(logTag, "onTouchEvent:mCropInScreen=" + cropInScreen +", mImageDisplayRect="+ imageDisplayRect);

                    invalidate();

                }
                break;
        }
        return true;
    }

    /**
     * Distance between the first two pointers, used as the pinch baseline and current spread.
     */
    private float spacing(MotionEvent event) {
        return CropGeometry.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    private float angle(MotionEvent event) {
        return CropGeometry.angleDegrees(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * Writes the midpoint of the first two pointers into the given point, avoiding a new object
     * per event.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        point.set(x, y);
    }

    /**
     * Dropping both matrices makes prepareMatrices rebuild them; imageCropInverse is reset because
     * the rebuild posts its scale onto it.
     */
    private void resetMatrices() {
        displayImageMatrix = null;
        cropMatrix = null;
        imageCropInverse.reset();
        invalidate();
    }

    public void requestReset() {
        needsReset = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing to draw before a bitmap and CropBounds exist.
        if (sourceBitmap == null || cropBounds == null) return;

        if (needsReset) {
            needsReset = false;
            resetMatrices();
        }

        // prepareMatrices draws the sharp image and returns true when it could not build a matrix,
        // in which case the outside area is not painted either.
        if (prepareMatrices(canvas)) {
            return;
        }

        // The clip below is undone by restore so the frame and border can be drawn over the crop
        // area.
        canvas.save();

        boolean nativeFrame = maskPath != null;
        if (nativeFrame) {
            if (maskOffsetPending) {
                // The mask was left at the origin by rescaleMask; it is moved to the crop
                // rectangle once.
                maskPath.offset(cropInScreen.left, cropInScreen.top);
                maskOffsetPending = false;
            }
            // The DIFFERENCE clip keeps only the area outside the mask, so the blur and the dimming
            // overlay never cover the crop itself.
            canvas.clipPath(maskPath, Region.Op.DIFFERENCE);
        } else if (frameImage != null) {
            if (framePath == null) {
                framePath = new Path();
            }
            framePath.reset();
            if (frameRect == null) {
                frameRect = new RectF();
            }
            // With a frame image the image shows through the frame opening, cropInScreen shrunk by
            // framePadding, not through the full crop rectangle.
            frameRect.set(cropInScreen);
            frameRect.inset(framePadding, framePadding);
            framePath.addRect(frameRect, Path.Direction.CCW);
            canvas.clipPath(framePath, Region.Op.DIFFERENCE);
        } else {
            // With no mask or frame the plain crop rectangle is clipped out.
            canvas.clipRect(cropInScreen, Region.Op.DIFFERENCE);
        }

        // 截图框外绘制模糊图片和半透明遮罩
        if (blurredImage != null && !blurredImage.isRecycled()) {
            // The blur uses the same matrix as the sharp image, so both line up.
            canvas.drawBitmap(blurredImage, displayImageMatrix, bitmapPaint);
        }
        canvas.drawRect(viewRect, overlayPaint);
        canvas.restore();

        // Drawn after restore, so the frame or mask border is not affected by the DIFFERENCE clip.
        if (frameImage != null) {
            // Drawn with a null source rect, so the whole frame bitmap is stretched over
            // cropInScreen.
            canvas.drawBitmap(frameImage, null, cropInScreen, null);
        } else if (nativeFrame && borderColor != 0) {
            canvas.drawPath(maskPath, borderPaint);
        }

        // In legacy mode the displayed image bounds are outlined in opaque blue, and the paint's
        // colour is restored afterwards.
        if (PosterConfig.legacyMode) {
            int c = borderPaint.getColor();
            borderPaint.setColor(0xFF0000FF);
            canvas.drawRect(imageDisplayRect, borderPaint);
            borderPaint.setColor(c);
        }
    }

    /**
     * Builds the view rectangles and, if missing, the crop and image matrices, then draws the
     * sharp image onto the given canvas. Returns true when CropBounds is missing or a matrix
     * cannot be built; the failed matrix stays null so the next call retries.
     */
    public boolean prepareMatrices(Canvas canvas) {
        if (cropBounds == null) return true;

        if (viewRect == null || (viewRect.width() != getWidth() && viewRect.height() != getHeight())) {
            // Created from the canvas size, which for onDraw is the view's surface and for the
            // offscreen methods is a view-sized bitmap.
            viewRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            insetViewRect = new RectF(0, 0, getWidth(), getHeight());
            insetViewRect.inset(insetX, insetY); //左右缩小insetX，上下缩小insetY
        } else if (insetViewRect.isEmpty()) {
            insetViewRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            insetViewRect.inset(insetX, insetY);
        }

        if (displayImageMatrix == null || cropMatrix == null) {

            displayImageMatrix = new Matrix();
            displayImageMatrix.reset();

            // configure the image matrix
            cropInScreen = (cropInScreen == null) ? new RectF() : cropInScreen;
            // The crop bounds are copied into cropInScreen and then mapped into the view by
            // cropMatrix.
            cropBounds.copyCropBounds(cropInScreen);

            // set up the crop matrix
            cropMatrix = new Matrix();
            cropMatrix.reset();
            if (!MatrixUtils.computeCropMatrix(cropMatrix, cropInScreen, insetViewRect)) {
                Logger.error(logTag, "failed to get crop matrix");
                cropMatrix = null;
                return true;
            }
            // 按比例缩放裁剪框
            cropMatrix.mapRect(cropInScreen);

            // The default crop rectangle is tried first; the generic image matrix is used only
            // when it does not apply.
            if (!applyDefaultRatioRect()) {
                if (!MatrixUtils.computeImageMatrix(displayImageMatrix, cropBounds.getImageBounds(), cropBounds.getOuterBounds(), insetViewRect, rotation)) {
                    Logger.error(logTag, "failed to get image matrix");
                    displayImageMatrix = null;
                    return true;
                }
                cropBounds.copyImageBounds(imageDisplayRect);
                displayImageMatrix.mapRect(imageDisplayRect);

                // 缩放图片，使其刚好覆盖截图框
                float scale = 1f;
                // Cover scale: the axis where the image is relatively shorter decides. A 400x300
                // image under a 500x500 crop takes the else branch and scales by 500 / 300 = 1.667
                // to about 667x500.
                if(imageDisplayRect.height() / imageDisplayRect.width() >
                        cropInScreen.height() / cropInScreen.width()) {
                    scale = cropInScreen.width() / imageDisplayRect.width();
                } else {
                    scale = cropInScreen.height() / imageDisplayRect.height();
                }
                displayImageMatrix.postScale(scale, scale, cropInScreen.centerX(), cropInScreen.centerY());
                // imageCropInverse gets the same cover scale so getCropResult can remove it.
                imageCropInverse.postScale(scale, scale, cropInScreen.centerX(), cropInScreen.centerY());
            }
            // Snapshot of the starting placement that getCropResult converts back with.
            savedDisplayMatrix = new Matrix(displayImageMatrix);
            cropBounds.copyImageBounds(imageDisplayRect);
            displayImageMatrix.mapRect(imageDisplayRect);
        }


        // draw sourceBitmap with the display matrix
        canvas.drawBitmap(sourceBitmap, displayImageMatrix, bitmapPaint);

        // The sharp image is drawn on every call, which is how getCroppedBitmap puts the image
        // into its offscreen canvas.
        return false;
    }

    /**
     * Renders the image into a view-sized bitmap clipped to the mask or frame opening, then cuts
     * out the crop area widened by padding on every side. Returns null for a zero-sized view or
     * before CropBounds exists.
     */
    public Bitmap getCroppedBitmap(int padding) {
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        if (getWidth() * getHeight() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), config);

        Canvas c = new Canvas(bitmap);

        boolean nativeFrame = maskPath != null;
        boolean needFrame = false;
        if (nativeFrame) {
            c.clipPath(maskPath);
            // The mask clip stays on the canvas, so only the image inside the mask is drawn.
            prepareMatrices(c);
        } else if (frameImage != null) {
            if (framePath == null) {
                framePath = new Path();
            }
            framePath.reset();
            if (frameRect == null) {
                frameRect = new RectF();
            }
            frameRect.set(cropInScreen);
            frameRect.inset(framePadding, framePadding);
            framePath.addRect(frameRect, Path.Direction.CCW);
            // The clip applies only to the image; after restore the frame is drawn over the full
            // crop rectangle.
            c.save();
            c.clipPath(framePath);
            prepareMatrices(c);
            c.restore();
            c.drawBitmap(frameImage, null, cropInScreen, null);
            needFrame = true;
        } else {
            prepareMatrices(c);
        }

        RectF newRect = getCropRectF();
        if (newRect == null) return null;

        if (cropInScreen != null && !cropInScreen.isEmpty()) {
            // newRect is then the cropInScreen object itself, so the clamps and the intersect
            // below also change the on-screen crop rectangle.
            newRect = cropInScreen;
        }

        // Padding is capped by the smaller of left and top: a crop at 30,50 asked for 40 px of
        // padding gets 30.
        int m = (int) Math.min(newRect.left, newRect.top);
        if (padding > m) padding = m;

        if (newRect.left < 0) {
            newRect.left = 0;
        }
        if (newRect.top < 0) {
            newRect.top = 0;
        }
        if (newRect.right > bitmap.getWidth()) {
            newRect.right = bitmap.getWidth();
        }
        if (newRect.bottom > bitmap.getHeight()) {
            newRect.bottom = bitmap.getHeight();
        }

        // Without a frame the cut is limited to where the image is; with a frame it covers the
        // whole crop so the frame is kept.
        if (!needFrame) {
            newRect.intersect(imageDisplayRect);
        }
        return Bitmap.createBitmap(bitmap, (int) newRect.left - padding, (int) newRect.top - padding, (int) (newRect.width()) + (padding << 1), (int) (newRect.height()) + (padding << 1));
    }

    /**
     * Returns a view-sized white bitmap; when a mask is set, the mask area within the image bounds
     * stays transparent because it is clipped out before filling.
     */
    public Bitmap getOutMaskImage() {
        Bitmap.Config config = Bitmap.Config.ARGB_8888;

        if (getWidth() * getHeight() == 0) return null;
        Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), config);

        Canvas c = new Canvas(bm);
        if (maskPath != null) {

            Region region = new Region();
            Region clip = new Region((int) imageDisplayRect.left, (int) imageDisplayRect.top, (int) imageDisplayRect.right, (int) imageDisplayRect.bottom);
            // The region is the mask intersected with the integer image bounds, and its boundary
            // becomes the clip.
            region.setPath(maskPath, clip);

            Path path = region.getBoundaryPath();
            c.clipPath(path, Region.Op.DIFFERENCE);
        }

        c.drawColor(0xFFFFFFFF);
        // Detaches the canvas from the bitmap before it is returned.
        c.setBitmap(null);
        return bm;
    }

    /**
     * Replaces the display matrix with nine row-major values as Matrix.setValues expects; null is
     * ignored.
     */
    public void setDisplayImageMatrix(float[] values){
        if (values == null) {
            return;
        }
        if (displayImageMatrix == null) {
            displayImageMatrix = new Matrix();
        }
        displayImageMatrix.setValues(values);
    }

    /**
     * Replaces the gesture matrix used by getCropResult in the same way; null is ignored.
     */
    public void setImageCropInverse(float[] values) {
        if (values == null) {
            return;
        }
        if (imageCropInverse == null) {
            imageCropInverse = new Matrix();
        }
        imageCropInverse.setValues(values);
    }

    public boolean isFixedCropRect() {
        return cropFixed;
    }

    /**
     * Only toggles the flag; unlike the four-float overload it leaves the crop bounds and
     * cropInScreen unchanged.
     */
    public void setFixedCropRect(boolean fixed) {
        cropFixed = fixed;
    }

}
