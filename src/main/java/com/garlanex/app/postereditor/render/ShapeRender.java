/*
 * Turns an SVG string into a bitmap of the view's size on a background task, and draws it scaled
 * into the element's draw rect as part of the background. A new string or size starts a fresh
 * render and cancels the previous one. While a shadow is pending, the size-change render is
 * deferred until refreshShadow runs it, and detaching cancels any task in progress.
 */
package com.garlanex.app.postereditor.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.garlanex.app.postereditor.model.Element;
import com.garlanex.app.postereditor.model.PropertyMap;
import com.garlanex.app.util.svg.SvgDocument;
import com.garlanex.app.util.svg.SvgException;
import com.garlanex.app.util.svg.SvgOptions;

public class ShapeRender extends ElementRender<Element> {
    private String svgDom;
    private boolean pendingRender;
    private AsyncTask<String, Void, Bitmap> renderTask;
    private Bitmap renderedBitmap;

    public ShapeRender(Context context) {
        super(context);
    }

    @Override
    protected View createInnerView(Context context) {
        return null;
    }

    @Override
    protected void setupAttribute(String key, PropertyMap value) {
        switch (key) {
            case "svgDom":
                setSvgDom(value.getString(key));
                break;
        }
        // Every key, including svgDom, is also passed to the base class.
        super.setupAttribute(key, value);
    }

    public void setSvgDom(String svgDom) {
        this.svgDom = svgDom;
        // Before layout the size is 0, so nothing renders until onSizeChanged.
        renderSvg(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        if (isShadowPending()) {
            pendingRender = true;
        } else {
            renderSvg(width, height);
        }
    }

    @Override
    public void refreshShadow() {
        super.refreshShadow();
        if (pendingRender) {
            renderSvg(getWidth(), getHeight());
        }
    }

    private void renderSvg(final int width, final int height) {
        if (!TextUtils.isEmpty(svgDom)) {
            // The pending flag is cleared even when the size is still zero, in which case no task
            // starts.
            pendingRender = false;
            if (width <= 0 || height <= 0) {
                return;
            }
            if (renderTask != null) {
                // A cancelled AsyncTask skips onPostExecute, so an older render cannot overwrite a
                // newer one.
                renderTask.cancel(true);
            }

            renderTask = new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    return decodeSvg(params);
                }

                protected Bitmap decodeSvg(String... params) {
                    Bitmap bitmap = null;
                    try {
                        if (!isCancelled()) {
                            SvgDocument document = SvgDocument.parse(params[0]);
                            document.setOptions(SvgOptions.FILL);
                            // width and height are the values captured when the task was created,
                            // not the view's size when the task runs.
                            Bitmap rendered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            document.render(new Canvas(rendered));
                            // A render that finishes after cancellation is dropped.
                            if (!isCancelled()) {
                                bitmap = rendered;
                            }
                        }
                    } catch (SvgException e) {
                        // A parse or render failure returns null, which clears the bitmap shown
                        // before.
                        e.printStackTrace();
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    setRenderedBitmap(bitmap);
                }

                protected void setRenderedBitmap(Bitmap bitmap) {
                    ShapeRender.this.renderedBitmap = bitmap;
                    invalidate();
                }
            };
            renderTask.execute(svgDom);
        }
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        super.drawBackground(canvas);
        // Drawn after the base background so it lies on top; a null source rect uses the whole
        // bitmap.
        if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
            canvas.drawBitmap(renderedBitmap, null, getDrawRect(), null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderTask != null) {
            renderTask.cancel(true);
            renderTask = null;
        }
    }
}
