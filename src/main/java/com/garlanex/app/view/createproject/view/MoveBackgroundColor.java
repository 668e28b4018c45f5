/*
 * Draws a "no background colour" swatch: an anti-aliased red line, two dp wide, crossing the view
 * diagonally on top of whatever background the view has.
 */
package com.garlanex.app.view.createproject.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garlanex.app.util.system.KeyboardUtil;

/**
 * 颜色列表中"去掉背景色"的色块：白底上一条红色斜线
 */
public class MoveBackgroundColor extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MoveBackgroundColor(Context context) {
		super(context);
		init();
	}

	public MoveBackgroundColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(KeyboardUtil.dpToPx(2));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing from (width, 0) to (0, height) runs the stroke from the top-right corner to the
		// bottom-left corner across the full bounds, so it scales with any size.
		canvas.drawLine(getWidth(), 0, 0, getHeight(), mPaint);
	}
}
