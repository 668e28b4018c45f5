/*
 * Keeps the current item index and a pixel offset of how far the rows are dragged from rest;
 * onDraw paints the rows around the current item at their rest places plus that offset. Drags feed
 * doScroll directly, while flings and the final settle run a Scroller whose positions scrollStep
 * applies through doScroll. doScroll turns the offset into whole item steps via setCurrentItem,
 * which tells the changing listeners; justify animates the leftover offset back to zero.
 */
package com.garlanex.app.util.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the current item sits in the middle between two lines, the items
 * around it above and below. It is turned by dragging or flinging and stops on an item; a cyclic
 * wheel goes round past its ends.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean cyclic = false;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private int itemHeight;
	/** how far the items are moved from their rest places, in pixels; down is positive */
	private float scrollingOffset = 0;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Called from every constructor after the field initializers have run, so gestureListener and
	 * scrollStep already exist when the detector is made here.
	 */
	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(0xFF999999);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setTextSize(textSize);
		currentPaint.setColor(0xFF333333);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFFDDDDDD);
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				context.getResources().getDisplayMetrics()));
		itemHeight = (int) (textSize * 2.2f);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A new list starts at rest; a current index past its end moves to the last item, e.g. 7
		// with 3 items becomes 2, or 0 for an empty list, without telling the listeners.
		scrollingOffset = 0;
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** The text of the current item; "" without items. */
	public String getCurrentItemValue() {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return "";
		}
		return adapter.getItem(currentItem);
	}

	/**
	 * Selects the item at index; a cyclic wheel takes any index round, other wheels ignore one out
	 * of range. The listeners hear a change.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			currentItem = index < 0 ? 0 : index;
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (cyclic) {
				// Count 5: index -1 becomes ((-1 % 5) + 5) % 5 = 4, and index 7 becomes 2.
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// The offset was measured from the old item, so it is cleared; doScroll saves and
			// restores it around this call.
			scrollingOffset = 0;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Without an exact width, the wheel asks for two widths of "0" per character of the
		// longest item: 3 characters with a 20px "0" give 120px plus padding, capped under
		// AT_MOST.
		if (widthMode != MeasureSpec.EXACTLY) {
			int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
			int wanted = (int) (currentPaint.measureText("0") * 2 * Math.max(maxLength, 1))
					+ getPaddingLeft() + getPaddingRight();
			width = widthMode == MeasureSpec.AT_MOST ? Math.min(wanted, width) : wanted;
		}
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// One extra row on each side: 5 visible items give i from -3 to 3, so a row sliding in
		// during a scroll is already drawn.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				if (!cyclic) {
					continue;
				}
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			Paint paint = i == 0 ? currentPaint : itemPaint;
			float baseline = y - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, centerX, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Justify only when the detector did not handle the release; after a fling onFling returns
		// true and scrollStep settles the wheel once the fling ends.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels; whenever the offset passes half an item, the neighbour
	 * becomes current. A wheel that is not cyclic stops at its ends.
	 */
	private void doScroll(float delta) {
		scrollingOffset += delta;
		int count = adapter.getItemsCount();
		// Whole items passed, rounded to the nearest: with itemHeight 80 and offset 130, 130 / 80
		// truncates to 1 and the 50 left exceeds 40, so steps is 2.
		int steps = (int) (scrollingOffset / itemHeight);
		if (Math.abs(scrollingOffset - steps * itemHeight) > itemHeight / 2f) {
			steps += scrollingOffset > 0 ? 1 : -1;
		}
		if (steps != 0) {
			// A positive offset means dragged down, which brings earlier items to the middle:
			// current 5 with steps 2 gives 3, leaving 130 - 160 = -30.
			int target = currentItem - steps;
			if (!cyclic) {
				// At an end the steps are cut to what is left: current 1 with steps 2 stops at 0
				// after one step, keeping 130 - 80 = 50.
				if (target < 0) {
					steps = currentItem;
					target = 0;
				} else if (target >= count) {
					steps = currentItem - count + 1;
					target = count - 1;
				}
			}
			float offset = scrollingOffset - steps * itemHeight;
			setCurrentItem(target);
			scrollingOffset = offset;
			// A non-cyclic wheel is held at most half an item past its end, so 50 becomes 40; this
			// check runs only once steps is non-zero.
			if (!cyclic) {
				float limit = itemHeight / 2f;
				if (currentItem == 0 && scrollingOffset > limit) {
					scrollingOffset = limit;
				} else if (currentItem == count - 1 && scrollingOffset < -limit) {
					scrollingOffset = -limit;
				}
			}
		}
		invalidate();
	}

	/** Lets the current item settle back into the middle. */
	private void justify() {
		// Any running fling or settle stops first; the settle scrolls from 0 to -offset over 200
		// ms, so offset 30.6 targets -30 and scrollStep drops the 0.6 left as under one pixel.
		scroller.forceFinished(true);
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, (int) -scrollingOffset, 200);
		post(scrollStep);
	}

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (adapter == null || adapter.getItemsCount() == 0) {
				return;
			}
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				post(this);
			} else if (Math.abs(scrollingOffset) >= 1) {
				justify();
			} else {
				scrollingOffset = 0;
				invalidate();
			}
		}
	};

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			removeCallbacks(scrollStep);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			doScroll(-distanceY);
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			// The bounds are half of Integer.MAX_VALUE either way, so the fling runs until its
			// speed is spent; the wheel's ends are kept by doScroll.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			post(scrollStep);
			return true;
		}
	};
}
