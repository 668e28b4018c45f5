/*
 * Panel for a page background with no image. Picking a color or removing the color changes the
 * current MakaOperateView, and the add-background button is forwarded to
 * OnAddBackgroundImageListener. Both color changes run only when checkout() passes, and each calls
 * newStep() on the activity before changing the view. setMakaOperateView refreshes the color list
 * from the view it receives.
 */
package com.garlanex.app.view.createproject.makaedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.view.createproject.animation.MakaAnimation;
import com.garlanex.app.view.createproject.makainterface.MakaOperateView;
import com.garlanex.app.view.createproject.view.ColorChooseListView;

/**
 * 功能描述：没有背景图片的页面的背景编辑：选择背景颜色、添加背景图片
 */
public class MakaEditBackgroundColorView extends MakaAnimation implements ColorChooseListView.OnColorCLickListener {

	private ColorChooseListView mColorChooseListView;
	private OnAddBackgroundImageListener mOnAddBackgroundImageListener;

	public MakaEditBackgroundColorView(Context context) {
		super(context);
		initView();
	}

	public MakaEditBackgroundColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_edit_background_color, this);
		mColorChooseListView = (ColorChooseListView) findViewById(R.id.colorChooseListView);
		mColorChooseListView.setMoveBackground();
		// The color list reports picks and removal to this panel through onColorListener and
		// onMoveBackgroundColor.
		mColorChooseListView.setOnColorClickLister(this);
		// The panel is its own click listener; onClick hands every click to MakaAnimation first.
		findViewById(R.id.addBackground).setOnClickListener(this);
	}

	public void setOnAddBackgroundImageListener(OnAddBackgroundImageListener onAddBackgroundImageListener) {
		mOnAddBackgroundImageListener = onAddBackgroundImageListener;
	}

	@Override
	public void setMakaOperateView(MakaOperateView makaOperateView) {
		super.setMakaOperateView(makaOperateView);
		if (makaOperateView != null) {
			// Passes the view's current color and whether it has a color background, so the list
			// starts in step with the selected view.
			mColorChooseListView.setColor(makaOperateView.getViewBackgroundColor(), makaOperateView.isBackgroundColor(), this);
		}
	}

	@Override
	public void onColorListener(int color) {
		if (checkout()) {
			// newStep is called before the change, so EditProjectActivity is notified while the
			// old color is still set.
			newStep();
			mMakaOperateView.setViewBackgroundColor(color);
		}
	}

	@Override
	public void onMoveBackgroundColor() {
		if (checkout()) {
			newStep();
			mMakaOperateView.moveBackgroundColor();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The listener is optional; without it this button does nothing beyond the superclass
		// handling.
		if (v.getId() == R.id.addBackground && mOnAddBackgroundImageListener != null) {
			mOnAddBackgroundImageListener.onAddBackgroundImage();
		}
	}

	private void newStep() {
		// Outside EditProjectActivity newStep is skipped, while the color change itself still goes
		// through.
		if (mActivity instanceof EditProjectActivity) {
			((EditProjectActivity) mActivity).newStep();
		}
	}

	public interface OnAddBackgroundImageListener {
		void onAddBackgroundImage();
	}
}
