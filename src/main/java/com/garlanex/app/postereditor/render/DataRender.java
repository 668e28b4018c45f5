/*
 * Base view bound to one model node. setData subscribes it to the node's attribute changes, and
 * each changed key goes to the subclass's setupAttribute on the UI thread. The "@editor-data" key
 * is the exception and goes to applyEditorData on the calling thread. The constructor asks the
 * subclass for an optional inner view and adds it as a child, sized by two overridable hooks.
 * Drawing hooks run after the children are dispatched, and protected load hooks forward
 * resource-loading events to an optional tracker.
 */
package com.garlanex.app.postereditor.render;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garlanex.app.postereditor.model.DataNode;
import com.garlanex.app.postereditor.model.PropertyMap;
import com.garlanex.app.postereditor.resource.PosterResources;
import com.garlanex.app.util.log.Logger;

public abstract class DataRender<T extends DataNode> extends FrameLayout implements DataNode.ChangeListener {

    private T data;

    private PosterResources projectFiles;
    protected final int screenWidth;

    private boolean paused;
    private ResLoadTracker resLoadTracker;
    private View innerView;

    public DataRender(Context context) {
        super(context);
        // Read once at construction; subclasses use it as an upper bound, for example ImageRender
        // caps requested bitmap widths at it.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Runs inside the superclass constructor, before a subclass's field initialisers and
        // constructor body have run, so createInnerView implementations cannot rely on their own
        // instance fields; a null result means no child is added.
        innerView = createInnerView(context);

        if (innerView != null) {
            addView(innerView, getInitInnerViewWidth(), getInitInnerViewHeight());
        }
    }

    public View getInnerView() {
        return innerView;
    }

    protected int getInitInnerViewWidth() {
        return LayoutParams.MATCH_PARENT;
    }

    protected int getInitInnerViewHeight() {
        return LayoutParams.MATCH_PARENT;
    }

    protected abstract View createInnerView(Context context);

    public T getData() {
        return data;
    }

    public void setData(T data) {
        // Unsubscribing from the previous node first keeps a replaced node from still pushing
        // attribute changes into this view; passing null also drops the project files.
        if (this.data != null) {
            this.data.removeListener(this);
        }

        this.data = data;

        if (this.data != null) {
            this.data.addListener(this);
        } else {
            projectFiles = null;
        }
    }

    @Override
    public final void onAttributeChanged(final PropertyMap node, final String key, final Object value, Object oldValue) {
        // Null or empty keys are ignored.
        if (key == null || key.length() == 0) {
            return;
        }
        if ("@editor-data".equals(key)) {
            // Only string values are applied, and getData() must be non-null here because its
            // extras are passed along.
            if (value instanceof String) {
                applyEditorData((String) value, getData().getExtras());
            }
        } else {
            // Attribute changes may arrive off the UI thread; apply them there.
            if (isOffMainThread()) {
                // Only the key and node are captured, and setupAttribute reads the value from the
                // node when the posted task runs, so it sees the node's value at that time rather
                // than the value reported here.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setupAttribute(key, node);
                    }
                });
            } else {
                setupAttribute(key, node);
            }
            Logger.info("DataRender", "onAttributeChanged:" + key + "=" + value);
        }
    }

    protected void applyEditorData(String value, Bundle extras) {

    }

    protected abstract void setupAttribute(final String key, final PropertyMap data);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are swallowed only when a subclass returns true from consumesBackKey.
        if (keyCode == KeyEvent.KEYCODE_BACK && consumesBackKey()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected boolean consumesBackKey() {
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Both hooks run after the children have been drawn, so even drawBackground paints on top
        // of any child views.
        super.dispatchDraw(canvas);
        drawBackground(canvas);
        drawForeground(canvas);
    }

    protected void drawBackground(Canvas canvas) {
    }

    protected void drawForeground(Canvas canvas) {
    }

    protected boolean isOffMainThread() {
        return Thread.currentThread() != Looper.getMainLooper().getThread();
    }

    public PosterResources getProjectFiles() {
        return projectFiles;
    }

    public void setProjectFiles(PosterResources imgManager) {
        this.projectFiles = imgManager;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The tracker is dropped on detach, so after reattaching no load events are reported until
        // setResLoadTracker is called again.
        resLoadTracker = null;
    }

    /**
     * Each of these forwarders does nothing when no tracker is set.
     */
    protected void onLoadStart(String path) {
        if (resLoadTracker != null) {
            resLoadTracker.onLoadStart(path);
        }
    }

    protected void onLoadEnd(String path) {
        if (resLoadTracker != null) {
            resLoadTracker.onLoadEnd(path);
        }
    }

    protected void onLoadError(String path, String code) {
        if (resLoadTracker != null) {
            resLoadTracker.onLoadError(path, code);
        }
    }

    public ResLoadTracker getResLoadTracker() {
        return resLoadTracker;
    }

    public void setResLoadTracker(ResLoadTracker resLoadTracker) {
        this.resLoadTracker = resLoadTracker;
    }

    public void resume() {
        paused = false;
        invalidate();
    }

    public void pause() {
        paused = true;
    }

    public void drawSelf(Canvas canvas) {
        // Runs the full View.draw pass (background, content, children and the dispatchDraw hooks)
        // into the given canvas, which may be an offscreen one.
        draw(canvas);
    }

    public interface ResLoadTracker {
        void onLoadStart(String path);

        void onLoadError(String path, String code);

        void onLoadEnd(String path);
    }
}
