/*
 * Inflates the bar's layout into itself, looks up its child views once and hands them out through
 * getters, so each screen sets titles, texts, visibility and click handlers on them. A
 * GestureDetector built at the same time turns touches on the bar into a double-tap call, but only
 * while a listener is set; without one, touches get the layout's default handling. The setters for
 * the left and right texts also make those views visible.
 */
package com.garlanex.app.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanex.app.R;

/**
 * The title bar of a screen: a back button on the left, a title (or two title buttons) in the
 * middle and a text or image button on the right. A double tap on the bar is reported to an
 * OnDblClickListener.
 */
public class NavigationBarView extends RelativeLayout {

	public interface OnDblClickListener {
		boolean onDblClick(View view);
	}

	private View mLeftView;
	private TextView mLeftText;
	private TextView mTitle;
	private TextView mTitleLeftButton;
	private TextView mTitleRightButton;
	private View mTitleLeftButtonTop;
	private View mTitleRightButtonTop;
	private View mRightView;
	private TextView mRightTextView;
	private ImageButton mRightImageButton;
	private OnDblClickListener mOnDblClickListener;
	private GestureDetector mGestureDetector;

	public NavigationBarView(Context context) {
		super(context);
		init();
	}

	public NavigationBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Inflating with attachToRoot true puts the layout's views under this bar, which is why the
	 * findViewById calls below find them; every field here is set only by this method, so both
	 * constructors call it before the bar is used.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_navigation_bar, this, true);
		mLeftView = findViewById(R.id.left);
		mLeftText = (TextView) findViewById(R.id.leftText);
		mTitle = (TextView) findViewById(R.id.title);
		mTitleLeftButton = (TextView) findViewById(R.id.titleLeftButton);
		mTitleRightButton = (TextView) findViewById(R.id.titleRightButton);
		mTitleLeftButtonTop = findViewById(R.id.titleLeftButtonTop);
		mTitleRightButtonTop = findViewById(R.id.titleRightButtonTop);
		mRightView = findViewById(R.id.right);
		mRightTextView = (TextView) findViewById(R.id.rightTextView);
		mRightImageButton = (ImageButton) findViewById(R.id.rightImageButton);
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The listener's result goes back to the detector, but onTouchEvent ignores it;
				// the bar consumes the touch either way.
				return mOnDblClickListener != null && mOnDblClickListener.onDblClick(NavigationBarView.this);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a listener set, every touch reaching the bar's own onTouchEvent is fed to the
		// detector and consumed, so the bar keeps getting the rest of each gesture and can see the
		// second tap.
		if (mOnDblClickListener != null) {
			mGestureDetector.onTouchEvent(event);
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void setOnDblClickListener(OnDblClickListener listener) {
		mOnDblClickListener = listener;
	}

	public TextView getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitle(int titleResId) {
		mTitle.setText(titleResId);
	}

	public View getLeftView() {
		return mLeftView;
	}

	/** Shows a text beside the back arrow of the left button. */
	public void setLeftText(String text) {
		mLeftText.setText(text);
		mLeftText.setVisibility(View.VISIBLE);
	}

	public void showLeftView() {
		mLeftView.setVisibility(View.VISIBLE);
	}

	public void closeLeftView() {
		mLeftView.setVisibility(View.GONE);
	}

	public TextView getTitleLeftButton() {
		return mTitleLeftButton;
	}

	public TextView getTitleRightButton() {
		return mTitleRightButton;
	}

	public View getTitleLeftButtonTop() {
		return mTitleLeftButtonTop;
	}

	public View getTitleRightButtonTop() {
		return mTitleRightButtonTop;
	}

	public View getRightView() {
		return mRightView;
	}

	public TextView getRightTextView() {
		return mRightTextView;
	}

	public void setRightTextView(String text) {
		mRightTextView.setText(text);
		mRightTextView.setVisibility(View.VISIBLE);
	}

	public ImageButton getRightImageButton() {
		return mRightImageButton;
	}

	/** Turns the right button's clicks on or off. */
	public void setRightButtonClick(boolean clickable) {
		// setEnabled also changes the enabled state the view's drawables can show; setClickable
		// decides whether taps on it count as clicks.
		mRightView.setEnabled(clickable);
		mRightView.setClickable(clickable);
	}
}
