/*
 * Edits a page's background: the user can pick or remove a background colour, tune that colour
 * layer's alpha or the image blur with one shared seek bar, and change, crop or remove the
 * background image. The MakaOperateView given to setMakaOperateView holds the state, and colour
 * clicks, seek-bar moves and most button clicks write to it, usually only after checkout() passes.
 * A floating progress label taken from EditProjectActivity on the first show() follows the
 * seek-bar thumb, placed by getSeek. Image actions are also reported to the
 * OnEditBackgroundListener, and onClick does nothing unless that listener is set.
 */
package com.garlanex.app.view.createproject.makaedit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.util.animation.AnimationUtil;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.ViewBitmapUtil;
import com.garlanex.app.util.toast.RemindDialog;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.view.createproject.animation.MakaAnimation;
import com.garlanex.app.view.createproject.makainterface.MakaOperateView;
import com.garlanex.app.view.createproject.util.ChangeAndCutImageUtil;
import com.garlanex.app.view.createproject.view.ColorChooseListView;
import com.garlanex.app.view.createproject.view.MoveBlurAndAlphaView;

/**
 * 功能描述：背景
 */
public class MakaEditBackgroundView extends MakaAnimation implements SeekBar.OnSeekBarChangeListener, RemindDialog.OnRemindItemClickListener, ColorChooseListView.OnColorCLickListener, MoveBlurAndAlphaView.OnBlurAndAlphaSelectListener {
	/**
	 * Modes for the shared seek bar; mTypeSeekBar picks which property onProgressChanged writes.
	 */
	private final int BLUR = 0, ALPHA = 1;//模糊和透明度
	private int mTypeSeekBar = ALPHA;
	private ChangeAndCutImageUtil mChangeAndCutImageUtil;
	private SeekBar mSeekBar;
	private TextView mTitleTextView, mMoveTextView, mCutTextView;
	private OnEditBackgroundListener mOnEditBackgroundListener;
	private ColorChooseListView mColorChooseListView;
	private RemindDialog mRemindAlertDialog = null;
	private int mTop, mLeft;
	private View mProgressView;

	{
		// mTop stays 0 until show() measures the seek bar; mLeft is the 5 dp shift getSeek applies
		// to the label at progress 0.
		mTop = 0;
		mLeft = KeyboardUtil.dpToPx(5);
	}

	public void setOnEditBackgroundListener(OnEditBackgroundListener onEditBackgroundListener) {
		mOnEditBackgroundListener = onEditBackgroundListener;
	}

	public MakaEditBackgroundView(Context context) {
		super(context);
		initView();
	}

	public MakaEditBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_edit_background, this);
		mColorChooseListView = (ColorChooseListView) findViewById(R.id.colorChooseListView);
		mCutTextView = (TextView) findViewById(R.id.cut);
		mMoveTextView = (TextView) findViewById(R.id.moveBackground);
		mColorChooseListView.setMoveBackground();
		mColorChooseListView.setOnColorClickLister(this);
		mTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(this);
		findViewById(R.id.changeBackground).setOnClickListener(this);
		mCutTextView.setOnClickListener(this);
		mMoveTextView.setOnClickListener(this);
		mChangeAndCutImageUtil = new ChangeAndCutImageUtil(mActivity);
		mSeekBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showSeekBarTitle();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					closeSeekBarTitle();
				}
				return false;
			}
		});
	}

	@Override
	public void setMakaOperateView(MakaOperateView makaOperateView) {
		super.setMakaOperateView(makaOperateView);
		// Syncs the colour list and seek bar with the new view: with a background colour the seek
		// bar shows in alpha mode at the current alpha; without one it hides and the title asks
		// the user to add a colour.
		int color = makaOperateView.getViewBackgroundColor();
		boolean show = makaOperateView.isBackgroundColor();
		mColorChooseListView.setColor(color, show, this);// 设置默认选中的颜色
		if (show) {//判断选中颜色的时候拖动条是否显示
			showSeekBar();
			if (checkout()) {
				mSeekBar.setProgress(mMakaOperateView.getBackgroundColorViewAlpha());
			}
		} else {
			closeSeekBar();
		}
	}

	@Override
	public void onColorListener(int color) {
		if (checkout()) {
			if (mActivity instanceof EditProjectActivity) {
				((EditProjectActivity) mActivity).newStep();
			}
			mMakaOperateView.setViewBackgroundColor(color);
			// Only the first colour pick on a view with no colour reveals the seek bar and starts
			// alpha at 30. Because showSeekBar sets alpha mode, setProgress(30) also stores alpha
			// 30 through onProgressChanged when the value changes. The label update is posted to
			// the main looper so it runs after this callback returns.
			if (mSeekBar.getVisibility() == View.GONE) {
				showSeekBar();
				mSeekBar.setProgress(30);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						getSeek(30);
						showBriefSeekBarTitle();
					}
				});

			}
		}
	}

	@Override
	public void onMoveBackgroundColor() {
		if (checkout()) {
			// Removing the colour hides the seek bar, so there is no alpha control for a colour
			// that is gone.
			mMakaOperateView.moveBackgroundColor();
			closeSeekBar();
		}
	}

	@Override
	public void show() {
		super.show();
		// Done once: the label view and its vertical anchor (the seek bar's y inside the
		// activity's show view, minus 12 dp) are cached on the first show().
		if (null == mProgressView) {
			mProgressView = ((EditProjectActivity) mActivity).getSeekBarProgressView();
			mTop = ViewBitmapUtil.getLocationInView(mSeekBar, mActivity.getShowView()).y - KeyboardUtil.dpToPx(12);
		}
	}

	private void closeSeekBar() {
		mSeekBar.setVisibility(View.GONE);
		mTitleTextView.setText(R.string.maka_add_background_color);
	}

	private void showSeekBar() {
		mSeekBar.setVisibility(View.VISIBLE);
		mTypeSeekBar = ALPHA;
		mTitleTextView.setText(R.string.maka_alpha);
	}

	/**
	 * Shows the label, then starts its fade-out after 500 ms.
	 */
	private void showBriefSeekBarTitle() {
		showSeekBarTitle();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				closeSeekBarTitle();
			}
		}, 500);
	}

	private void showSeekBarTitle() {
		if (checkout()) {
			getSeek(mMakaOperateView.getBackgroundColorViewAlpha());
			// mProgressView is fetched in show(), so this expects show() to have run first.
			mProgressView.setVisibility(View.VISIBLE);
			AnimationUtil.startAnimation(mProgressView, R.anim.maka_alpha);
		}
	}

	private void closeSeekBarTitle() {
		// The label is set to GONE only when the fade-out animation ends, so the fade stays
		// visible.
		AnimationUtil.startAnimationWithListener(mProgressView, R.anim.maka_close_alpha, new AnimationUtil.AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				mProgressView.setVisibility(View.GONE);
			}
		});
	}

	private void getSeek(int progress) {
		// The label sits above the thumb with topMargin = mTop - 33 dp - seek bar height. For the
		// left margin, take a 600 px wide seek bar with 26 dp as 78 px: progress 50 gives
		// (int)(0.5 * 522) = 261 px past the seek bar's left edge. At progress 0 the label moves a
		// further mLeft to the left. Nothing happens before show() has fetched the label.
		if (null != mProgressView) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mProgressView.getLayoutParams();
			layoutParams.topMargin = mTop - KeyboardUtil.dpToPx(33) - mSeekBar.getHeight();
			int leftMarginLen = (int) (progress / 100f * (mSeekBar.getWidth() - KeyboardUtil.dpToPx(26)));
			layoutParams.leftMargin = mSeekBar.getLeft() - (progress == 0 ? mLeft : 0) + leftMarginLen;
			mProgressView.setLayoutParams(layoutParams);
			TextView textView = (TextView) mProgressView.findViewById(R.id.seekBarProgressTitle);
			textView.setText(progress + "");
		}
	}

	/**
	 * 更换背景图片
	 */
	private void changeBackgroundImage() {
		mChangeAndCutImageUtil.changeOneImage(640.0F, 1008.0F);
	}

	/**
	 * 裁剪背景图片
	 */
	private void cutBackgroundImage() {
		if (checkout()) {
			mChangeAndCutImageUtil.cutOneImage(mMakaOperateView.getImageFileName(), true);
		}
	}

	private RemindDialog getRemindAlertDialog() {
		// The dialog is built lazily once and reused, and this view receives its item clicks.
		if (mRemindAlertDialog == null) {
			mRemindAlertDialog = new RemindDialog(getContext(), new int[]{R.string.maka_yes, R.string.maka_no}, -1, R.string.maka_is_move_background_color, this);
		}
		return mRemindAlertDialog;
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first whatever the listener state. Changing and cropping both report
		// onChangeBackgroundImage, and removing the image records an undo step first.
		super.onClick(v);
		if (mOnEditBackgroundListener != null) {
			if (v.getId() == R.id.changeBackground) {
				changeBackgroundImage();
				mOnEditBackgroundListener.onChangeBackgroundImage();
			} else if (v.getId() == R.id.cut) {
				cutBackgroundImage();
				mOnEditBackgroundListener.onChangeBackgroundImage();
			} else if (v.getId() == R.id.moveBackground) {
				newStep();
				mMakaOperateView.moveBackgroundImage();
				mOnEditBackgroundListener.moveBackgroundImage();
			}
		}
	}

	@Override
	public void onBlurClick() {
		if (checkout()) {
			// Switching to blur mode loads the image blur into the seek bar; setProgress then
			// writes it back through onProgressChanged when the value differs.
			mTypeSeekBar = BLUR;
			mSeekBar.setProgress(mMakaOperateView.getImageBlur());
		}
	}

	@Override
	public void onAlphaClick() {
		if (checkout()) {
			mTypeSeekBar = ALPHA;
			mSeekBar.setProgress(mMakaOperateView.getBackgroundColorViewAlpha());
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (checkout()) {
			// In alpha mode every progress change records a "bg_alphas" step before the alpha is
			// set, while blur changes record none. The label is repositioned in every mode.
			if (mTypeSeekBar == BLUR) {
				mMakaOperateView.setImageBlur(progress);
			} else if (mTypeSeekBar == ALPHA) {
				newStep();
				mMakaOperateView.setBackgroundColorViewAlpha(progress);
			} else {
				ToastUtil.showToast(R.string.maka_progress_seekBar_is_error);
			}
			getSeek(progress);
		}
	}

	private void newStep() {
		// This passes a tag, unlike the untagged newStep() that onColorListener calls for colour
		// picks.
		if (mActivity instanceof EditProjectActivity) {
			((EditProjectActivity) mActivity).newStep("bg_alphas");
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onRemindItemClick(int code, int whichItem) {
		// Only code 0 removes the background image and notifies the listener; with no view
		// attached a toast is shown instead.
		if (code == 0) {
			if (null != mMakaOperateView) {
				mMakaOperateView.moveBackgroundImage();
				mOnEditBackgroundListener.moveBackgroundImage();
			} else {
				ToastUtil.showToast(R.string.maka_exception_data_please_try);
			}
		}
	}

	/**
	 * Callbacks for image actions, implemented by the host.
	 */
	public interface OnEditBackgroundListener {
		void onChangeBackgroundImage();

		void moveBackgroundImage();
	}
}
