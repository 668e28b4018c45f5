/*
 * A RelativeLayout that, once its children are drawn, paints a small white triangle pointing down
 * at the middle of its bottom edge.
 */
package com.garlanex.app.view.createproject.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garlanex.app.util.system.KeyboardUtil;

/**
 * RelativeLayout 在底部中间画一个小三角，指向下方的按钮
 */
public class RelativeLayoutwhitTriangleIcon extends RelativeLayout {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	public RelativeLayoutwhitTriangleIcon(Context context) {
		super(context);
		init();
	}

	public RelativeLayoutwhitTriangleIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		mPaint.setColor(Color.WHITE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Painting after super.dispatchDraw puts the triangle above the children.
		super.dispatchDraw(canvas);
		// With size s, the base runs from centerX − s to centerX + s at height − s and the tip
		// sits on the bottom edge, so the triangle is 2s wide and s tall.
		int size = KeyboardUtil.dpToPx(6);
		float centerX = getWidth() / 2f;
		// The one Path is reused for every frame, so it is reset and rebuilt from the current
		// width and height.
		mPath.reset();
		mPath.moveTo(centerX - size, getHeight() - size);
		mPath.lineTo(centerX + size, getHeight() - size);
		mPath.lineTo(centerX, getHeight());
		mPath.close();
		canvas.drawPath(mPath, mPaint);
	}
}
