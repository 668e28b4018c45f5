/*
 * Draws an element's picture. The picid attribute names an image that is loaded asynchronously
 * through the project resources, sized from the element width and cropped by the element's crop
 * rect. The image is scaled to drawRect keeping its aspect ratio, centred, optionally mirrored and
 * painted with the element's opacity. loadState tracks idle, loading, loaded and failed; a failed
 * load draws a solid placeholder and a click retries it. The bitmap is released when the view
 * leaves the screen or detaches, and reloads when it returns, attaches, resizes, or after a scale
 * change once the shadow is refreshed; drawing off the UI thread loads it synchronously from local
 * files.
 */
package com.garlanex.app.postereditor.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.garlanex.app.postereditor.PosterConfig;
import com.garlanex.app.postereditor.editor.base.ElementUtils;
import com.garlanex.app.postereditor.model.Element;
import com.garlanex.app.postereditor.model.PropertyMap;
import com.garlanex.app.postereditor.resource.callback.LoadCallback;
import com.garlanex.app.postereditor.utils.ColorParser;
import com.garlanex.app.postereditor.utils.CommonUtil;
import com.garlanex.app.util.log.Logger;

public class ImageRender extends ElementRender<Element> {

    /**
     * IDLE means nothing loaded or the bitmap was released, LOADING a request is in flight, LOADED
     * a bitmap is set, FAILED the last load failed.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_FAILED = 3;
    public static final String IMAGE_TAG = "ImageRender";
    private static final boolean debugLog = PosterConfig.legacyMode;
    private final RectF maskBounds = new RectF();
    protected Bitmap bitmap;
    private Bitmap frame;
    private Path maskPath;
    private Paint errorPaint;
    private AsyncTask loadTask;
    private String src;
    private final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            loadImageFromData();
        }
    };
    private RectF imageRect = new RectF();
    private int loadState = STATE_IDLE;
    private boolean hasMask;
    /**
     * Re-checks when it runs, so a view that came back on screen before the posted task ran keeps
     * its bitmap.
     */
    private Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            if (isOutScreen()) {
                releaseImage();
            }
        }
    };
    private Paint bitmapPaint = new Paint();
    /**
     * Set when size or scale changes; refreshShadow consumes it to reload at the new size.
     */
    private boolean needsReload;
    private boolean flipped;

    public ImageRender(Context context) {
        super(context);
    }

    public void releaseImage() {
        // The field is cleared before recycling so drawing code no longer reaches the recycled
        // bitmap; IDLE lets attach and on-screen events load it again.
        Bitmap b = this.bitmap;
        this.bitmap = null;
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
        System.gc();
        loadState = STATE_IDLE;
        Logger.info(IMAGE_TAG, "releaseImage");
    }

    @Override
    protected View createInnerView(Context context) {
        // No child view: the image is painted in drawBackground.
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize triggers a reload at the new size, unless a shadow is pending, in which case
        // refreshShadow reloads later.
        needsReload = true;
        if (!isShadowPending()) {
            loadImageFromData();
        }
    }

    @Override
    public void setData(Element data) {
        super.setData(data);
        PropertyMap d = data.getAccessor();
    }

    @Override
    protected void setupAttribute(final String key, final PropertyMap d) {
        switch (key) {
            case "picid":
                setSrc(d.getString(key));
                break;
            case "flip":
                setHorizontalFlip(d.getBoolean(key, false));
                break;
            default:
                super.setupAttribute(key, d);
        }
    }

    @Deprecated
    private void loadFrame(String picid) {
        if (TextUtils.isEmpty(picid)) {
            setFrame(null);
        } else {
            Logger.info("ImageRender", "loadFrame:" + picid);
        }
    }

    @Deprecated
    private void applyMask(String value) {
        if (TextUtils.isEmpty(value)) {
            setMask(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loadTask != null) {
            // A pending load is cancelled before the bitmap is released.
            loadTask.cancel(false);
            loadTask = null;
        }
        releaseImage();
    }

    @Override
    protected void onScaleChanged(float scale) {
        super.onScaleChanged(scale);
        needsReload = true;
    }

    @Override
    public void refreshShadow() {
        super.refreshShadow();
        // A reload deferred by a size or scale change happens here, after the shadow is rebuilt.
        if (needsReload) {
            loadImageFromData();
        }
        needsReload = false;
    }

    private void loadImageFromData() {
        Element element = getData();
        if (element != null) {
            PropertyMap d = element.getAccessor();
            loadImage(d.getString("picid"));
        }
    }

    private void loadImage(String src) {
        // Without project files or data only a log is written; a null src also returns early and
        // leaves loadState unchanged.
        if (getProjectFiles() != null && getData() != null) {
            if (src == null) {
                Logger.error(IMAGE_TAG, "loadImage:src is null");
                return;
            }
            loadState = STATE_LOADING;
            // An earlier in-flight load is cancelled before the new one starts.
            if (loadTask != null) {
                loadTask.cancel(false);
            }
            onLoadStart(src);
            // The requested width is 1.5 times the model width, capped at the screen width: w 400
            // gives 600, while on a 1080px screen w 1000 gives 1080 instead of 1500.
            int bitmapWidth = Math.min((int) (getData().getAccessor().getFloatAt("w") * 1.5f), screenWidth);
            loadTask = getProjectFiles().loadBitmap(src, bitmapWidth, getCropRect(), new LoadCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    ImageRender.this.loadTask = null;
                    // A null bitmap counts as a failure: the stored image for src is deleted,
                    // state becomes FAILED, a redraw shows the placeholder, and the tracker gets
                    // an empty error code.
                    if (bitmap == null) {
                        Logger.error(IMAGE_TAG, "download failed:" + src);
                        getProjectFiles().deleteImage(src);
                        setLoadFailed();
                        invalidate();
                        onLoadError(src, "");
                    } else {
                        loadState = STATE_LOADED;
                        setImageBitmap(bitmap);
                        onLoadEnd(src);
                    }
                }

                @Override
                public void onError(String msg, int code) {
                    ImageRender.this.loadTask = null;
                    Logger.error(IMAGE_TAG, "==========Bitmap load failed:" + src);
                    getProjectFiles().deleteImage(src);
                    setLoadFailed();
                    invalidate();
                    // Code 404 is reported as not_found, every other code as network.
                    onLoadError(src, code == 404 ? "not_found" : "network");
                }
            });
        } else {
            Logger.error(IMAGE_TAG, "loadImage:image manage is null");
        }
    }

    private Rect getCropRect() {
        Rect cropRect = new Rect();
        ElementUtils.getOrInitCropRect(getData()).round(cropRect);
        return cropRect;
    }

    private void setLoadFailed() {
        loadState = STATE_FAILED;
    }

    public void setImageBitmap(Bitmap bitmap) {
        // A new bitmap clears any mask and frame.
        maskPath = null;
        frame = null;
        this.bitmap = bitmap;
        loadState = STATE_LOADED;
        // Invalidation is skipped off the main thread, where this is called from drawBackground
        // while a draw is already in progress.
        if (!isOffMainThread()) {
            postInvalidate();
        }
    }

    public void setSrc(String path) {
        src = path;
        // Loads only while attached; otherwise onAttachedToWindow starts the load if the state is
        // IDLE.
        if (getWindowToken() != null) {
            loadImage(path);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!TextUtils.isEmpty(src) && loadState == STATE_IDLE) {
            loadImage(src);
        }
    }

    private boolean isBitmapMissing() {
        return bitmap == null || bitmap.isRecycled();
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        super.drawBackground(canvas);
        final boolean isOffMainThread = isOffMainThread();
        // When drawn off the UI thread, load the bitmap synchronously from local files.
        if (isBitmapMissing() && isOffMainThread && !TextUtils.isEmpty(src)) {
            try {
                // The requested size never exceeds the unscaled view: width 400 at scaleX 0.5 asks
                // for 200, at scaleX 2 still 400.
                float width = Math.min(getWidth(), getWidth() * getScaleX());
                float height = Math.min(getHeight(), getHeight() * getScaleY());
                Bitmap bitmap = getProjectFiles().getLocalImage(src, (int) width, getCropRect());
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                }
            } catch (Throwable e) {
                // Failures of the synchronous load are printed and drawing continues with the
                // current state.
                e.printStackTrace();
            }
        }

        // A failed load paints the whole view in the default color instead of an image.
        if (loadState == STATE_FAILED) {
            if (errorPaint == null) {
                errorPaint = new Paint();
                errorPaint.setColor(ColorParser.getDefaultColor());
            }
            canvas.drawRect(0, 0, getWidth(), getHeight(), errorPaint);
            if (debugLog) {
                errorPaint.setTextSize(CommonUtil.dpToPx(20));
                errorPaint.setColor(0xffffffff);
                errorPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("Error!", getWidth() / 2, 18, errorPaint);
            }
        } else if (bitmap != null && !bitmap.isRecycled()) {
            final int srcW = bitmap.getWidth();
            final int srcH = bitmap.getHeight();
            if (srcW != 0 && srcH != 0) {
                // Fit the bitmap inside drawRect, keeping its aspect ratio and centring it.
                float viewRatio = (float) srcW / srcH;
                float dstRatio = drawRect.width() / drawRect.height();
                imageRect.setEmpty();
                // Worked case: an 800x400 bitmap (ratio 2) in a 300x300 drawRect takes this
                // branch, giving dstW 600 and dstH 300 shifted left by 150, so the image fills the
                // height and spreads past both sides.
                if (viewRatio > dstRatio) {
                    float dstW = srcW * drawRect.height() / srcH;
                    float dstH = drawRect.height();
                    imageRect.right = imageRect.left + dstW;
                    imageRect.bottom = imageRect.top + dstH;
                    imageRect.offset((drawRect.width() - dstW) / 2, 0);
                } else if (viewRatio < dstRatio) {
                    float dstH = srcH * drawRect.width() / srcW;
                    float dstW = drawRect.width();
                    imageRect.right = imageRect.left + dstW;
                    imageRect.bottom = imageRect.top + dstH;
                    imageRect.offset(0, (drawRect.height() - dstH) / 2);
                } else {
                    imageRect.set(drawRect);
                }
                canvas.save();
                if (flipped) {
                    // Mirrored around the image rectangle's centre so the flipped image stays in
                    // place.
                    canvas.scale(-1, 1, imageRect.centerX(), imageRect.centerY());
                }
                // bitmapPaint carries the element opacity set in onOpacityChanged.
                canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean performClick() {
        // Clicking a render whose load failed retries the load from the current picid.
        if (loadState == STATE_FAILED) {
            PropertyMap d = getData().getAccessor();
            loadImage(d.getString("picid"));
        }
        return super.performClick();
    }

    private void scaleMask() {
        if (maskPath != null) {
            Matrix matrix = new Matrix();
            // Scales the mask from its own bounds to the view size; bounds 100x50 in a 200x200
            // view give factors 2 and 4.
            matrix.setScale(getWidth() / maskBounds.width(), getHeight() / maskBounds.height());
            maskPath.transform(matrix);
        }
    }

    public void setMask(Path mask) {
        maskPath = mask;
        if (maskPath == null) {
            invalidate();
        } else {
            maskPath.computeBounds(maskBounds, false);
            // A mask with empty bounds is discarded; otherwise it is moved so its bounds start at
            // the origin.
            if (maskBounds.isEmpty()) {
                maskPath = null;
            } else {
                maskPath.offset(-maskBounds.left, -maskBounds.top);
                hasMask = true;
                postInvalidate();
            }
        }
    }

    public Bitmap getFrame() {
        return frame;
    }

    public void setFrame(Bitmap frame) {
        this.frame = frame;
        postInvalidate();
    }

    @Override
    public void onOpacityChanged(int opacity) {
        bitmapPaint.setAlpha(opacity);
        invalidate();
    }

    @Override
    protected void onOutScreenChanged(boolean outScreen) {
        Logger.info(IMAGE_TAG, "outScreen=" + outScreen);
        // Any pending release is cancelled on every change; leaving the screen schedules one, and
        // returning while idle with a src but no bitmap starts a new load.
        removeCallbacks(releaseRunnable);
        if (outScreen) {
            post(releaseRunnable);
        }
        if (!outScreen && loadState == STATE_IDLE && !TextUtils.isEmpty(src) && bitmap == null) {
            loadImage(src);
        }
    }

    @Override
    public boolean isShadowable() {
        return true;
    }

    public void setHorizontalFlip(boolean flipped) {
        if (this.flipped != flipped) {
            this.flipped = flipped;
            invalidate();
        }
    }
}
