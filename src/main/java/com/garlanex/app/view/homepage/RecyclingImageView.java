package com.garlanex.app.view.homepage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garlanex.app.util.imagecache.RecyclingDrawable;

public class RecyclingImageView extends ImageView {
    /**
     * When false, detaching keeps the drawable, so it is not told it stopped being displayed.
     */
    private boolean mRecyclable = true;

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        // This has been detached from Window, so clear the drawable
        if (isRecyclable()) {
            // Goes through the override below, so the old drawable is notified that it is no
            // longer displayed.
            setImageDrawable(null);
        }

        super.onDetachedFromWindow();
    }

    /**
     * The previous drawable has to be read before super replaces it; both new and old are then
     * notified.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Keep hold of previous Drawable
        final Drawable previousDrawable = getDrawable();

        // Call super to set new Drawable
        super.setImageDrawable(drawable);

        // Notify new Drawable that it is being displayed
        notifyDrawable(drawable, true);

        // Notify old Drawable so it is no longer being displayed
        notifyDrawable(previousDrawable, false);
    }

    /**
     * Notifies the drawable that it's displayed state has changed.
     */
    private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
        // A null drawable matches neither branch and is ignored, so clearing the image is allowed.
        if (drawable instanceof RecyclingDrawable) {
            // The drawable is a RecyclingDrawable, so notify it
            ((RecyclingDrawable) drawable).setDisplayed(isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            // The drawable is a LayerDrawable, so recurse on each layer
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            final int arr = layerDrawable.getNumberOfLayers();
            // Recursion also reaches LayerDrawables nested inside layers, at any depth.
            for (int i = 0, z = arr; i < z; i++) {
                notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }

    public boolean isRecyclable() {
        return mRecyclable;
    }

    public void setRecyclable(boolean recyclable) {
        this.mRecyclable = recyclable;
    }
}
