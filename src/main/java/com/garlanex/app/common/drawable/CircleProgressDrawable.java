/*
 * Draws a circular progress ring: a full oval in the track color with an arc in the progress color
 * on top, both stroked with one Paint. The arc starts at the top (-90 degrees) and sweeps
 * clockwise in proportion to the level, which runs from 0 to 10000. The oval's rectangle is the
 * bounds inset by half the stroke width. It is recomputed when the bounds or the stroke width
 * change, so the stroke stays inside the bounds.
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

public class CircleProgressDrawable extends Drawable {
	private final static float MAX_LEVEL = 10000f;
	private Paint paint;
	private float strokeWidth;
	private int progressColor;
	private int trackColor;
	private RectF arcBounds;

	public CircleProgressDrawable(final Context context) {
		this.arcBounds = new RectF();
		this.progressColor = -1;
		this.trackColor = 0x99dddddd;
		// The stroke width is 3 dp, converted to pixels.
		this.strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
		this.paint = new Paint();
		this.paint.setStyle(Style.STROKE);
		this.paint.setAntiAlias(true);
		this.paint.setStrokeWidth(this.strokeWidth);
		this.arcBounds.inset(this.strokeWidth, this.strokeWidth);
	}
	
	@Override
	public void draw(@NonNull final Canvas canvas) {
		final float progress = getLevel() / MAX_LEVEL;
		Logger.debug("CircleProgressDrawable", "progress=" + progress);
		this.paint.setColor(this.trackColor);
		canvas.drawOval(this.arcBounds, this.paint);
		this.paint.setColor(this.progressColor);
		// Example: level 5000 gives 0.5, which is a 180-degree clockwise sweep from the top round
		// to the bottom.
		canvas.drawArc(this.arcBounds, -90, 360 * progress, false, this.paint);
	}

	@Override
	protected void onBoundsChange(final Rect bounds) {
		this.arcBounds.set(getBounds());
		// The stroke is centered on the path, so insetting by half its width keeps it inside the
		// bounds. For example, 100 px bounds with a 6 px stroke give a 94 px oval.
		this.arcBounds.inset(this.strokeWidth / 2, this.strokeWidth / 2);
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

	public void setStrokeWidth(final float strokeWidth) {
		// An unchanged width skips the recomputation and the redraw.
		if (this.strokeWidth != strokeWidth) {
			this.strokeWidth = strokeWidth;
			this.arcBounds.set(getBounds());
			this.arcBounds.inset(this.strokeWidth / 2, this.strokeWidth / 2);
			this.paint.setStrokeWidth(this.strokeWidth);
			invalidateSelf();
		}
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public int getProgressColor() {
		return progressColor;
	}

	public void setProgressColor(final int progressColor) {
		this.progressColor = progressColor;
		invalidateSelf();
	}

	public int getTrackColor() {
		return trackColor;
	}

	public void setTrackColor(final int trackColor) {
		this.trackColor = trackColor;
		invalidateSelf();
	}
}
