/*
 * Builds a horizontal strip of fixed-size colour swatches meant to sit in a HorizontalScrollView,
 * and marks one swatch as selected by shrinking its height. Child 0 is an extra
 * MoveBackgroundColor entry that stays hidden until setMoveBackground shows it; children 1 onward
 * follow mColor in order. setColor and taps both move the selection through setOnClick,
 * setOnNoClick and the shared mView field. setColor also scrolls the chosen swatch toward the
 * screen centre. A tap on a colour reports its ARGB value to the listener, while a tap on the
 * extra entry calls onMoveBackgroundColor.
 */
package com.garlanex.app.view.createproject.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.garlanex.app.util.system.KeyboardUtil;

public class ColorChooseListView extends LinearLayout implements View.OnClickListener {
	/**
	 * Swatch colours in display order; each value becomes its swatch's tag and is what a click
	 * reports, as a full ARGB int.
	 */
	int mColor[] = { 0xFF000000, 0xFFFFFFFF, 0xFF21D4D8, 0xFF1292B3, 0xFF00BEF2, 0xFF69CEF5, 0xFF4993C8, 0xFF0062B8,
			0xFF6666FF, 0xFF7749F5, 0xFF9621C1, 0xFFCC29B1, 0xFFF41484, 0xFFF074AC, 0xFFF16C74, 0xFFE01E36, 0xFFFC532B,
			0xFFF97F2D, 0xFFCC6D1F, 0xFFDDB208, 0xFFF7DF00, 0xFFF4F47A, 0xFFB7D989, 0xFF7ED321, 0xFF17A53C, 0xFF0C9467,
			0xFF42C2B3, 0xFF48E0C3, 0xFFE3E4E5, 0xFFA8A8A8, 0xFF545454 };
	/**
	 * The same colours without the alpha byte, index for index with mColor, so setColor also
	 * matches RGB-only values; both arrays must keep the same length and order.
	 */
	int mColorNoFF[] = { 0x000000, 0xFFFFFF, 0x21D4D8, 0x1292B3, 0x00BEF2, 0x69CEF5, 0x4993C8, 0x0062B8, 0x6666FF,
			0x7749F5, 0x9621C1, 0xCC29B1, 0xF41484, 0xF074AC, 0xF16C74, 0xE01E36, 0xFC532B, 0xF97F2D, 0xCC6D1F,
			0xDDB208, 0xF7DF00, 0xF4F47A, 0xB7D989, 0x7ED321, 0x17A53C, 0x0C9467, 0x42C2B3, 0x48E0C3, 0xE3E4E5,
			0xA8A8A8, 0x545454 };
	/**
	 * Currently selected swatch, or null when none; setColor, moveColor and onClick all use it to
	 * know which view to restore.
	 */
	private View mView = null;
	private HorizontalScrollView mScrollView = null;
	private final int mChildrenWidth = KeyboardUtil.dpToPx(36.0F);
	private final int mChildrenHeight = KeyboardUtil.dpToPx(70.0F);
	/**
	 * A selected swatch gets this height, shorter than the normal mChildrenHeight.
	 */
	private final int mSelectChildrenHeight = KeyboardUtil.dpToPx(60.0F);
	private MoveBackgroundColor mMoveBackgroundColor;

	public void setScrollView(HorizontalScrollView pScrollView) {
		mScrollView = pScrollView;
	}

	public ColorChooseListView(Context context) {
		super(context);
		initView();
	}

	public ColorChooseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ColorChooseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		final int childrenWidth = mChildrenWidth;
		final int childrenHeight = mChildrenHeight;
		// 第一个setting颜色背景
		mMoveBackgroundColor = new MoveBackgroundColor(getContext());
		mMoveBackgroundColor.setOnClickListener(this);
		mMoveBackgroundColor.setBackgroundColor(0xFFFFFFFF);
		// Added first so it is child 0, which is why colour index i maps to child i + 1 in
		// setColor.
		addView(mMoveBackgroundColor, new LinearLayout.LayoutParams(childrenWidth,
				childrenHeight));
		mMoveBackgroundColor.setVisibility(View.GONE);
		View child;
		LinearLayout.LayoutParams layoutParams;
		for (int i = 0; i < mColor.length; i++) {
			child = new View(getContext());
			child.setOnClickListener(this);
			layoutParams = new LinearLayout.LayoutParams(childrenWidth, childrenHeight);
			child.setBackgroundColor(mColor[i]);
			// onClick reads this Integer tag back and passes it to onColorListener.
			child.setTag(mColor[i]);
			child.setLayoutParams(layoutParams);
			addView(child);
		}
	}

	private OnColorCLickListener mOnColorClickLister;

	public void setOnColorClickLister(OnColorCLickListener pOnColorClickLister) {
		this.mOnColorClickLister = pOnColorClickLister;
	}

	public void setColor(int pColor, OnColorCLickListener pOnColorClickLister) {
		setColor(pColor, true, pOnColorClickLister);
	}

	/**
	 * Clears the old highlight, then, when isDefaultColor is true, selects the first swatch whose
	 * ARGB or RGB value equals pColor; for example 0x21D4D8 and 0xFF21D4D8 both match index 2 and
	 * select child 3. If nothing matches, no swatch stays selected. With isDefaultColor false the
	 * extra entry at child 0 is selected. The listener is replaced on every call and no callback
	 * fires here.
	 */
	public void setColor(int pColor, boolean isDefaultColor, OnColorCLickListener pOnColorClickLister) {
		setOnColorClickLister(pOnColorClickLister);
		setOnNoClick(mView);
		mView = null;
		if (isDefaultColor) {
			for (int i = 0; i < mColor.length; i++) {
				if (mColor[i] == pColor || mColorNoFF[i] == pColor) {
					moveColor(i + 1);
					return;
				}
			}
		} else {
			moveColor(0);
		}
	}

	/**
	 * Highlights child i and scrolls it toward the screen centre with x = width × i − screenWidth
	 * / 2 + width; with 108 px swatches on a 1080 px screen, child 10 gives 1080 − 540 + 108 =
	 * 648.
	 */
	private void moveColor(int i) {
		setOnClick(getChildAt(i));
		mView = getChildAt(i);
		final int x = mChildrenWidth * i - KeyboardUtil.getScreenSize(getContext())[0] / 2
				+ mChildrenWidth;
		scrollX(x);
	}

	private void scrollX(final int x) {
		// Posting defers the scroll to a later message on the UI thread, after work already queued
		// such as pending layout, instead of scrolling at once.
		getHorizontalScrollView().post(new Runnable() {
			@Override
			public void run() {
				getHorizontalScrollView().scrollTo(x, 0);
			}
		});
	}

	/**
	 * Uses the view given to setScrollView, or else caches the parent cast to
	 * HorizontalScrollView; in that case the parent must be one, or the cast throws.
	 */
	private HorizontalScrollView getHorizontalScrollView() {
		if (mScrollView == null) {
			mScrollView = (HorizontalScrollView) getParent();
		}
		return mScrollView;
	}

	@Override
	public void onClick(View v) {
		// A tap on the swatch that is already selected does nothing, so the listener is not called
		// twice for the same choice.
		if (mView != v) {
			setOnClick(v);
			if (mView != null) {
				setOnNoClick(mView);
			}
			this.mView = v;
			if (mOnColorClickLister != null) {
				// The extra entry carries no tag, so it gets its own callback instead of the
				// Integer cast.
				if (mMoveBackgroundColor != v) {
					mOnColorClickLister.onColorListener((Integer) v.getTag());
				} else {
					mOnColorClickLister.onMoveBackgroundColor();
				}
			}
		}
	}

	public void setMoveBackground() {
		if (mMoveBackgroundColor != null) {
			mMoveBackgroundColor.setVisibility(View.VISIBLE);
		}
	}

	private void setOnClick(View pView) {
		// Setting the changed params back on the view requests a new layout at the selected
		// height.
		LinearLayout.LayoutParams layoutParams = (LayoutParams) pView.getLayoutParams();
		layoutParams.height = mSelectChildrenHeight;
		pView.setLayoutParams(layoutParams);
	}

	private void setOnNoClick(View pView) {
		if (pView != null) {
			LinearLayout.LayoutParams layoutParams = (LayoutParams) mView.getLayoutParams();
			layoutParams.height = mChildrenHeight;
			pView.setLayoutParams(layoutParams);
		}
	}

	public interface OnColorCLickListener {
		public void onColorListener(int pColor);
		
		public void onMoveBackgroundColor();
	}
}
