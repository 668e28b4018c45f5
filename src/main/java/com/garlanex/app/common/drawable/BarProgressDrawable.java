/*
 * Draws a horizontal progress bar: a thin full-width track with a filled segment over it whose
 * length follows the drawable's level. The level runs from 0 to 10000. Setting it calls
 * onLevelChange, which invalidates the drawable so draw runs again. Both rectangles are centered
 * on the vertical middle of the bounds and share one Paint, whose color is switched between the
 * two fills.
 */
package com.garlanex.app.common.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.garlanex.app.util.log.Logger;

public class BarProgressDrawable extends Drawable {
	private final static float MAX_LEVEL = 10000f;
	private Paint paint;
	private int progressColor;
	private int backgroundColor;
	private float backgroundHeight;
	/**
	 * Starts at 0, so the filled segment has no height until setProgressHeight is called.
	 */
	private float progressHeight;
	private RectF rect;

	public BarProgressDrawable(final Context context) {
		this.rect = new RectF();
		// As an ARGB int, -1 is opaque white; the track default is translucent.
		this.progressColor = -1;
		this.backgroundColor = 0x99dddddd;
		// This is 3 dp in pixels, for example 9 px at density 3.
		this.backgroundHeight = 3 * context.getResources().getDisplayMetrics().density;
		this.paint = new Paint();
		this.paint.setStyle(Style.FILL);
		this.paint.setAntiAlias(true);
	}
	
	
	public float getBackgroundHeight() {
		return backgroundHeight;
	}


	public void setBackgroundHeight(float backgroundHeight) {
		this.backgroundHeight = backgroundHeight;
	}


	@Override
	public void draw(@NonNull final Canvas canvas) {
		// Example: level 2500 gives 0.25, so the fill ends a quarter of the way across the bounds.
		final float progress = getLevel() / MAX_LEVEL;
		Logger.debug("CircleProgressDrawable", "progress=" + progress);
		final Rect bounds = getBounds();
		this.paint.setColor(this.backgroundColor);
		final int centerY = bounds.centerY();
		// The track spans the full width, backgroundHeight tall, centered on centerY.
		this.rect.set(bounds.left, centerY - this.backgroundHeight / 2, bounds.right, centerY + this.backgroundHeight / 2);
		canvas.drawRect(this.rect, this.paint);
		this.paint.setColor(this.progressColor);
		this.rect.set(bounds.left, centerY - this.progressHeight / 2, bounds.left + progress * bounds.width(), centerY + this.progressHeight / 2);
		canvas.drawRect(this.rect, this.paint);
	}

	@Override
	protected void onBoundsChange(final Rect bounds) {
		this.rect.set(getBounds());
		this.rect.inset(this.backgroundHeight / 2, this.backgroundHeight / 2);
		super.onBoundsChange(bounds);
	}

	@Override
	public void setAlpha(final int alpha) {
		this.paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(final ColorFilter colorFilter) {
		this.paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	protected boolean onLevelChange(final int level) {
		// Returning true tells Drawable that the appearance changed.
		invalidateSelf();
		return true;
	}

	public int getProgressColor() {
		return progressColor;
	}

	public void setProgressColor(final int progressColor) {
		this.progressColor = progressColor;
		invalidateSelf();
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(final int backgroundColor) {
		this.backgroundColor = backgroundColor;
		invalidateSelf();
	}


	public float getProgressHeight() {
		return progressHeight;
	}


	public void setProgressHeight(float progressHeight) {
		// Unlike the color setters, this doesn't invalidate, so the new height appears on the next
		// draw.
		this.progressHeight = progressHeight;
	}
}
