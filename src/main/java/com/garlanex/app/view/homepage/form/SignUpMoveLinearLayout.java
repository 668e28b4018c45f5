/*
 * Vertical container that lets the user drag a panel (moveLayout) up over a header
 * (showNumFrameLayout) by changing the panel's top margin. Touches feed a GestureDetectorCompat
 * whose MoveGestureListener keeps that margin between minus the header height and 9dp. On finger
 * up, animateSettle moves the panel in 13 steps posted from a background thread through a Handler.
 * The scroll listener from setupListeners records whether the list shows its first item, and
 * dispatchTouchEvent drags only then. setViewLayoutParams sizes a row's four columns as fractions
 * of screen width; it is used for the panel here and for rows in FormDetailedListView.
 */
package com.garlanex.app.view.homepage.form;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garlanex.app.R;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.ScreenUtils;

public class SignUpMoveLinearLayout extends LinearLayout {


	public boolean reachedTop = false;
	public boolean reachedBottom = true;
	public boolean scrolling = false;
	private float downY = 0;
	private float startY = 0;
	private float lastY = 0;
	private boolean dragActive = false;
	private FormDetailedListView listView;
	private FrameLayout numFrameLayout;
	private MoveGestureListener gestureListener;
	private GestureDetectorCompat gestureDetector;
	/**
	 * Starts true and is updated on each list scroll by the listener installed in setupListeners.
	 */
	private boolean listAtTop = true;

	public SignUpMoveLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGesture();
	}

	public SignUpMoveLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGesture();
	}

	public SignUpMoveLinearLayout(Context context) {
		super(context);
		initGesture();
	}

	private void initGesture() {
		gestureListener = new MoveGestureListener();
		gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
	}

	public SignUpMoveLinearLayout(Context context, AttributeSet attrs, int defStyle, int extra) {
		super(context, attrs, defStyle, extra);
		initGesture();
	}

	/**
	 * Must run after inflation, since it finds the list and the panel by id. It also sizes the
	 * panel's columns the same way as a list row.
	 */
	public void setupListeners() {
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
				listAtTop = firstVisibleItem == 0;
			}
		});
		SignUpMoveLinearLayout.setViewLayoutParams(getMoveView());
	}

	/**
	 * Sets the width, not the height, to per times the screen width less 12dp. Example: a 1080px
	 * screen with 12dp equal to 36px gives (int)(0.17*1044) = 177 for 0.17. The view must carry
	 * LinearLayout params.
	 */
	private static void setViewHeight(float per, View view) {
		android.widget.LinearLayout.LayoutParams tagParam = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
		tagParam.width = (int) (per * (ScreenUtils.getScreenWidth() - KeyboardUtil.dpToPx(12)));
		view.setLayoutParams(tagParam);
	}

	/**
	 * The fractions 0.17, 0.3, 0.3 and 0.23 add up to 1.0, so the four columns share the width
	 * left after 12dp.
	 */
	public static void setViewLayoutParams(View v) {
		setViewHeight(0.17f, v.findViewById(R.id.tag));
		setViewHeight(0.3f, v.findViewById(R.id.item1));
		setViewHeight(0.3f, v.findViewById(R.id.item2));
		setViewHeight(0.23f, v.findViewById(R.id.time));
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees events here only while the list is at its top. Every ACTION_UP starts
		// animateSettle, and the event is still dispatched to children as usual.
		if (listAtTop) {
			gestureDetector.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			gestureListener.animateSettle();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts, so children get every touch; onTouchEvent below runs only for events
		// no child consumes.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Feeds the detector only for touches below the panel's top edge and returns true to
		// consume every event that reaches it. On up it resets the drag state and settles only
		// when the panel sits between the two limits.
		if (isTouchBelowMove(event)){
            gestureDetector.onTouchEvent(event);
        }
		if (event.getAction() == MotionEvent.ACTION_UP) {
			dragActive = false;
			gestureListener.scrolling = false;
			if (!gestureListener.reachedBottom && !gestureListener.reachedTop) {
				gestureListener.animateSettle();
			}
		}
		return true;
	}

	private boolean isTouchBelowMove(MotionEvent event) {
		return getMoveView().getY() < event.getY();
	}

    private View getMoveView() {
        return findViewById(R.id.moveLayout);
    }

    private FormDetailedListView getListView() {
        if (listView == null) {
            listView = (FormDetailedListView) findViewById(R.id.forDetailListView);
        }
        return listView;
    }

    public FrameLayout getNumFrameLayout() {
        if (numFrameLayout == null) {
            numFrameLayout = (FrameLayout) findViewById(R.id.showNumFrameLayout);
        }
        return numFrameLayout;
    }

    private android.widget.LinearLayout.LayoutParams setTopMargin(int margin) {
        android.widget.LinearLayout.LayoutParams layoutParams =
                (android.widget.LinearLayout.LayoutParams) getMoveView().getLayoutParams();
        layoutParams.topMargin = margin;
        return layoutParams;
    }

    class MoveGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Header height, read on each down; applyScroll uses it as the upward drag limit.
		 */
		private int maxTopMargin = 0;
		public boolean reachedTop = false;
		public boolean reachedBottom = true;
		public boolean scrolling = false;
		/**
		 * Created on the thread that builds the listener, so steps sent from animateSettle's
		 * background thread are applied there; msg.what carries the step in pixels.
		 */
		private Handler scrollHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				applyScroll(msg.what);
			}
		};

		@Override
		public boolean onDown(MotionEvent e) {
			maxTopMargin = getNumFrameLayout().getHeight();
			return super.onDown(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Once scrolling is set, each scroll event moves the panel; a new drag can start only
			// when the panel sits at a limit. distanceY is previous minus current y, so -distanceY
			// moves the panel with the finger.
			if (e1 != null && e2 != null) {
				int yDiff = (int) (e2.getY() - e1.getY());
				if (scrolling) {
					applyScroll(-distanceY);
				} else if (reachedBottom) {
					scrolling = true;
					applyScroll(-distanceY);
				} else if (reachedTop) {
					scrolling = true;
					applyScroll(-distanceY);
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		/**
		 * Adds diff and clamps. Reaching the header height upward sets the margin to -maxTopMargin
		 * and sets reachedTop; reaching 9dp or more sets it to 9dp and sets reachedBottom; in
		 * between, both flags clear. Example: maxTopMargin 300, margin -290 and diff -20 give
		 * -310, clamped to -300.
		 */
		private void applyScroll(float diff) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getMoveView().getLayoutParams();
			layoutParams.topMargin = (int) (layoutParams.topMargin + diff);
			if (layoutParams.topMargin * -1 >= maxTopMargin) {
				layoutParams.topMargin = maxTopMargin * -1;
				reachedTop = true;
			} else if (layoutParams.topMargin >= KeyboardUtil.dpToPx(9)) {
				layoutParams.topMargin = KeyboardUtil.dpToPx(9);
				reachedBottom = true;
			} else {
				reachedTop = false;
				reachedBottom = false;
			}
			getMoveView().setLayoutParams(layoutParams);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			dragActive = false;
			scrolling = false;
			return super.onSingleTapUp(e);
		}

		/**
		 * Picks a direction from how much header shows: visible is header height plus margin,
		 * compared with half of header height plus 9dp. Below half the panel moves up, otherwise
		 * down, by visible/10 per step (10px when that is under 2), 13 times, 10ms apart. Example:
		 * header 300, 9dp as 27 and margin -200 give visible 100 against 163.5, so it moves up
		 * 10px per step until applyScroll clamps it at -300.
		 */
		public void animateSettle() {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getMoveView().getLayoutParams();
			// reached or passed middle
			float mid = getNumFrameLayout().getHeight() + KeyboardUtil.dpToPx(9);

			int numMoreThanHalfVisible = getNumFrameLayout().getHeight() + layoutParams.topMargin;
			boolean moreThanHalf = numMoreThanHalfVisible < mid / 2;
			float units = numMoreThanHalfVisible / 10f;
			final float end = units < 2 ? 10 * (moreThanHalf ? -1 : 1) : units * (moreThanHalf ? -1 : 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 13; i++) {
						Message message = new Message();
						// Truncated to int, so a fractional step size loses its fraction.
						message.what = (int) end;
						scrollHandler.sendMessage(message);
						try {
							Thread.sleep(10L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
}
