/*
 * Inflates a panel with four buttons (text, link, style and delete) and forwards each click to a
 * ButtonControlLister. The base MakaAnimation click handling runs first.
 */
package com.garlanex.app.view.createproject.makaedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.view.createproject.animation.MakaAnimation;

/**
 * 贴图控制按钮
 */
public class MakaButtonControlView extends MakaAnimation {
	private ButtonControlLister mButtonControlLister;
	private EditProjectActivity mContext;
	private TextView mButtonEditText, mButtonEditLink, mButtonEditStyle, mButtonEditDelete;

	public MakaButtonControlView(Context context) {
		super(context);
		// This cast has no type check, so a context that is not an EditProjectActivity throws
		// here; the attribute constructor leaves mContext null instead.
		mContext = (EditProjectActivity) context;
		initView();
	}

	public MakaButtonControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof EditProjectActivity) {
			mContext = (EditProjectActivity) context;
		}
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_editor_button_control, this);
		mButtonEditText = (TextView) findViewById(R.id.button_edit_text);
		mButtonEditLink = (TextView) findViewById(R.id.button_edit_link);
		mButtonEditStyle = (TextView) findViewById(R.id.button_edit_style);
		mButtonEditDelete = (TextView) findViewById(R.id.button_edit_delete);
		// The view listens to all four buttons itself, and onClick routes each click by view id.
		mButtonEditText.setOnClickListener(this);
		mButtonEditLink.setOnClickListener(this);
		mButtonEditStyle.setOnClickListener(this);
		mButtonEditDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handles every click first, even when no listener is set.
		super.onClick(v);
		// With no listener set, clicks do nothing beyond the base handling.
		if (mButtonControlLister != null) {
			switch (v.getId()) {
			case R.id.button_edit_text:
				mButtonControlLister.onClickButtonText();
				break;
			case R.id.button_edit_link:
				mButtonControlLister.onClickEditButtonLink();
				break;
			case R.id.button_edit_style:
				mButtonControlLister.onClickEditButtonStyle();
				break;
			case R.id.button_edit_delete:
				mButtonControlLister.onClickButtonDelete();
				break;
			default:
				break;
			}

		}
	}

	public ButtonControlLister getmButtonControlLister() {
		return mButtonControlLister;
	}

	public void setmButtonControlLister(ButtonControlLister mButtonControlLister) {
		this.mButtonControlLister = mButtonControlLister;
	}

	/**
	 * Has one callback for each of the four buttons.
	 */
	public interface ButtonControlLister {
		// 点击文字
		void onClickButtonText();

		// 点击链接
		void onClickEditButtonLink();

		void onClickEditButtonStyle();

		void onClickButtonDelete();
	}

}
