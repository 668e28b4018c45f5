/*
 * A MakaView that is also the selection listener of its children. A child click is stored and
 * reported upward as a click on the group. Text, color, size and gravity reads and writes then go
 * to the last clicked child. While no child has been clicked, they fall back to MakaView's own
 * behavior.
 */
package com.garlanex.app.view.createproject.makaview;

import android.content.Context;
import android.util.AttributeSet;

import com.garlanex.app.view.createproject.makainterface.MakaOperateView;
import com.garlanex.app.view.createproject.makainterface.OnSelectClickLister;

/**
 * 含有子控件的控件（表单、图集）。子控件被点击时记下该子控件，并把自己作为选中的控件上报；
 * 文字相关的编辑操作转给被点击的子控件。
 */
public class MakaGroupView extends MakaView implements OnSelectClickLister {

	/**
	 * 最近被点击的子控件
	 */
	protected MakaOperateView mMakaOpeteView = null;

	public MakaGroupView(Context context) {
		super(context);
	}

	public MakaGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onSelectView(MakaOperateView makaOperateView) {
		// Stored before the report, so a panel reacting to it already reads the child's text and
		// style.
		mMakaOpeteView = makaOperateView;
		if (mOnSelectClickLister != null) {
			// Reports this group, not the child, so panels act on the group and reach the child
			// only through the overrides below.
			mOnSelectClickLister.onSelectView(this);
		}
	}

	@Override
	public String getText() {
		return mMakaOpeteView != null ? mMakaOpeteView.getText() : super.getText();
	}

	@Override
	public void setText(String text, String textstyle) {
		if (mMakaOpeteView != null) {
			// The child always receives the style "form" here; the textstyle argument is used only
			// on the group's own fallback path.
			mMakaOpeteView.setText(text, "form");
		} else {
			super.setText(text, textstyle);
		}
	}

	@Override
	public int getTextColor() {
		return mMakaOpeteView != null ? mMakaOpeteView.getTextColor() : super.getTextColor();
	}

	@Override
	public void setTextColor(int color) {
		if (mMakaOpeteView != null) {
			mMakaOpeteView.setTextColor(color);
		} else {
			super.setTextColor(color);
		}
	}

	@Override
	public int getOriginalTextSize() {
		return mMakaOpeteView != null ? mMakaOpeteView.getOriginalTextSize() : super.getOriginalTextSize();
	}

	@Override
	public double getTextSize() {
		return mMakaOpeteView != null ? mMakaOpeteView.getTextSize() : super.getTextSize();
	}

	@Override
	public void setTextSize(int textsize) {
		if (mMakaOpeteView != null) {
			mMakaOpeteView.setTextSize(textsize);
		} else {
			super.setTextSize(textsize);
		}
	}

	@Override
	public int getViewGravity() {
		return mMakaOpeteView != null ? mMakaOpeteView.getViewGravity() : super.getViewGravity();
	}

	@Override
	public void setViewGravity(int gravity) {
		if (mMakaOpeteView != null) {
			mMakaOpeteView.setViewGravity(gravity);
		} else {
			super.setViewGravity(gravity);
		}
	}
}
