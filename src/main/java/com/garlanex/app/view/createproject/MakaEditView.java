/*
 * Inflates one layout holding the twelve bottom editing panels and looks each one up by id once.
 * Callers then get the same panel instances through the getters for the life of this view. The
 * container has no logic of its own. Showing, hiding and wiring the panels is done by whoever
 * holds it.
 */
package com.garlanex.app.view.createproject;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.garlanex.app.R;
import com.garlanex.app.view.createproject.makaedit.MakaButtonControlView;
import com.garlanex.app.view.createproject.makaedit.MakaEditAllPageView;
import com.garlanex.app.view.createproject.makaedit.MakaEditBackgroundColorView;
import com.garlanex.app.view.createproject.makaedit.MakaEditBackgroundView;
import com.garlanex.app.view.createproject.makaedit.MakaEditButtonView;
import com.garlanex.app.view.createproject.makaedit.MakaEditChooseImageView;
import com.garlanex.app.view.createproject.makaedit.MakaEditHomeView;
import com.garlanex.app.view.createproject.makaedit.MakaEditTextView;
import com.garlanex.app.view.createproject.makaedit.MakaFormControlView;
import com.garlanex.app.view.createproject.makaedit.MakaPictureControlView;
import com.garlanex.app.view.createproject.makaedit.MakaTextControlView;
import com.garlanex.app.view.createproject.makaedit.MakaTextStyleView;

/**
 * 编辑界面底部的面板容器。所有编辑面板叠放在底部，开始时都隐藏，由MakaEditAndProjectPresenter切换显示
 */
public class MakaEditView extends FrameLayout {

	/**
	 * Filled by initView; a field stays null if the layout has no view with the matching id.
	 */
	private MakaEditChooseImageView mMakaEditChooseImageView;
	private MakaTextStyleView mMakaTextStyleView;
	private MakaEditTextView mMakaEditTextView;
	private MakaEditHomeView mMakaEditHomeView;
	private MakaEditAllPageView mMakaEditAllPage;
	private MakaEditButtonView mMakaEditButtonView;
	private MakaEditBackgroundView mMakaEditBackground;
	private MakaEditBackgroundColorView mMakaEditBackgroundColorView;
	private MakaTextControlView mMakaTextControlView;
	private MakaPictureControlView mMakaPictureControlView;
	private MakaButtonControlView mMakaButtonControlView;
	private MakaFormControlView mMakaFormControlView;

	/**
	 * Both constructors, for code and for XML inflation, go through initView, so the panels exist
	 * as soon as the view is constructed.
	 */
	public MakaEditView(Context context) {
		super(context);
		initView();
	}

	public MakaEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Passing this as the root attaches the inflated views directly under the FrameLayout, so
		// the lookups below search this view's own children.
		LayoutInflater.from(getContext()).inflate(R.layout.view_maka_edit, this);
		// Each cast assumes the layout declares that id with the matching class; a mismatch throws
		// ClassCastException while the view is being built.
		mMakaEditHomeView = (MakaEditHomeView) findViewById(R.id.edit_home_view);
		mMakaEditAllPage = (MakaEditAllPageView) findViewById(R.id.edit_all_page_view);
		mMakaEditTextView = (MakaEditTextView) findViewById(R.id.edit_text_view);
		mMakaTextStyleView = (MakaTextStyleView) findViewById(R.id.edit_text_style_view);
		mMakaEditButtonView = (MakaEditButtonView) findViewById(R.id.edit_button_view);
		mMakaEditChooseImageView = (MakaEditChooseImageView) findViewById(R.id.edit_choose_image_view);
		mMakaEditBackground = (MakaEditBackgroundView) findViewById(R.id.edit_background_view);
		mMakaEditBackgroundColorView = (MakaEditBackgroundColorView) findViewById(R.id.edit_background_color_view);
		mMakaTextControlView = (MakaTextControlView) findViewById(R.id.edit_text_control_view);
		mMakaPictureControlView = (MakaPictureControlView) findViewById(R.id.edit_picture_control_view);
		mMakaButtonControlView = (MakaButtonControlView) findViewById(R.id.edit_button_control_view);
		mMakaFormControlView = (MakaFormControlView) findViewById(R.id.edit_form_control_view);
	}

	/**
	 * The getters only return the cached instances; none of them inflates or creates a panel.
	 */
	public MakaEditChooseImageView getMakaEditChooseImageView() {
		return mMakaEditChooseImageView;
	}

	public MakaTextStyleView getMakaTextStyleView() {
		return mMakaTextStyleView;
	}

	public MakaEditTextView getMakaEditTextView() {
		return mMakaEditTextView;
	}

	public MakaEditHomeView getMakaEditHomeView() {
		return mMakaEditHomeView;
	}

	public MakaEditAllPageView getMakaEditAllPage() {
		return mMakaEditAllPage;
	}

	public MakaEditButtonView getMakaEditButtonView() {
		return mMakaEditButtonView;
	}

	public MakaEditBackgroundView getMakaEditBackground() {
		return mMakaEditBackground;
	}

	public MakaEditBackgroundColorView getMakaEditBackgroundColorView() {
		return mMakaEditBackgroundColorView;
	}

	public MakaTextControlView getmMakaTextControlView() {
		return mMakaTextControlView;
	}

	public MakaPictureControlView getmMakaPictureControlView() {
		return mMakaPictureControlView;
	}

	public MakaButtonControlView getmMakaButtonControlView() {
		return mMakaButtonControlView;
	}

	public MakaFormControlView getmMakaFormControlView() {
		return mMakaFormControlView;
	}
}
