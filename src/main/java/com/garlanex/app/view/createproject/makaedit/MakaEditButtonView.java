/*
 * Button editor panel built on the shared text-style panel: it inflates its own layout and sets it
 * up from the model type. It shows either as a pull-down editor, with an edit-values entry and a
 * border colour, or as a button with a jump-to-link entry.
 */
package com.garlanex.app.view.createproject.makaedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.MakaViewModel;
import com.garlanex.app.view.createproject.view.ColorChooseListView;

/**
 * 功能描述：按钮编辑
 */
public class MakaEditButtonView extends MakaTextStyleView {
	private TextView mLinkTextview;// 跳转到第几页

	public MakaEditButtonView(Context context) {
		super(context);
		initViews();
	}

	public MakaEditButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@Override
	public void initView() {

	}

	public void initViews() {
		mLinkTextview = null;
		LayoutInflater.from(getContext()).inflate(R.layout.view_edit_button, this);
		mColorChooseListView = (ColorChooseListView) findViewById(R.id.colorchooseListView);
		mLinkTextview = (TextView) findViewById(R.id.textlink);
		mTextValuesView = (TextView) findViewById(R.id.textTextJump);
		mColorChooseListView.setScrollView((HorizontalScrollView) findViewById(R.id.scrollView));
		mTextValuesView.setOnClickListener(this);
		// Link clicks go straight to the inherited style listener's OnJumpToLink.
		mLinkTextview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnStyleListener.OnJumpToLink();
			}
		});
	}

	@Override
	public void setData(MakaViewModel makaViewModel) {
		super.setData(makaViewModel);
		mColorChooseListView.setColor(makaViewModel.getBackgroundColor(), this);
		// 9: 下拉编辑, 1: 按钮
		if (makaViewModel.getType() == 9) {
			mTextValuesView.setText(R.string.maka_pull_edit_values);
			mTextValuesView.setVisibility(View.VISIBLE);
			mLinkTextview.setVisibility(View.GONE);
			setChooseColor(makaViewModel.getBorderColor());
		} else if (makaViewModel.getType() == 1) {
			mTextValuesView.setText(R.string.maka_text_valus);
			mLinkTextview.setVisibility(View.VISIBLE);
			mTextValuesView.setVisibility(View.GONE);
		}
	}

	/**
	 * Removing the background colour is ignored for buttons.
	 */
	@Override
	public void onMoveBackgroundColor() {
	}
}
