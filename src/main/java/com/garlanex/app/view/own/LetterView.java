/*
 * Builds a vertical strip of letter buttons, '#' plus 22 letters, each with an equal share of the
 * height. A tap on a letter passes its stored index to the registered LetterClickListener; with no
 * listener set, taps are ignored.
 */
package com.garlanex.app.view.own;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;

/**
 * 字母索引列表布局
 *
 */
public class LetterView extends LinearLayout implements View.OnClickListener {

	private LetterClickListener clickListener;
	
	public LetterView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initLetters();
	}

	/**
	 * 初始化字母索引
	 */
	private void initLetters() {
		// '#' always takes index 0.
		addLetterItem('#', 0);
		for (int i = 0; i < 26; i++) {
			char c = (char) ('A' + i);
			// These four letters get no button, and their indices are never reported.
			if (c == 'I' || c == 'O' || c == 'U' || c == 'V')
				continue;
			
			// The index follows alphabet position rather than button position, so 'A' gets 1 and
			// 'J' gets 10. 9, for the skipped 'I', never occurs.
			addLetterItem(c, i + 1);
		}
	}

	
	/**
	 * 添加一个字母索引
	 */
	private void addLetterItem(char c, int index) {
		TextView itemTextView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_letter, null);
		itemTextView.setText(c + "");
		// Weight 1 gives every letter an equal share of the height.
		addView(itemTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
	
		itemTextView.setTag(index);
		itemTextView.setOnClickListener(this);
	}

	public void setOnClickItemListener(LetterClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public void onClick(View v) {
		if (clickListener != null)
			clickListener.onClickItem((Integer)v.getTag());
	}

	/**
	 * 字母索引点击事件监听
	 */
	public static interface LetterClickListener {
		public void onClickItem(int index);
	}
}
