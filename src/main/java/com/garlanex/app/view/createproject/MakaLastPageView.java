/*
 * Inflates the last-page layout on top of MakaView and routes its three buttons (add page, add
 * table, buy) to one OnLastPageClick listener supplied by the caller.
 */
package com.garlanex.app.view.createproject;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.view.createproject.makaview.MakaView;

/**
 * 项目的最后一页：添加页面、添加表单页，未购买的付费模板还显示购买按钮
 */
public class MakaLastPageView extends MakaView {

	/**
	 * May stay null; each click handler checks it, so clicks before setOnLastPageClick are
	 * ignored.
	 */
	private OnLastPageClick mOnLastPageClick;
	/**
	 * Kept as a field, unlike the other two buttons, because removeBuyView hides it later.
	 */
	private View mBuyView;

	public MakaLastPageView(Context context) {
		super(context);
		initLastPage();
	}

	public MakaLastPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLastPage();
	}

	private void initLastPage() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_maka_last_page, this);
		mBuyView = findViewById(R.id.last_page_buy);
		findViewById(R.id.last_page_add_page).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnLastPageClick != null) {
					mOnLastPageClick.addPage();
				}
			}
		});
		findViewById(R.id.last_page_add_table).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnLastPageClick != null) {
					mOnLastPageClick.addTable();
				}
			}
		});
		mBuyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnLastPageClick != null) {
					mOnLastPageClick.buy();
				}
			}
		});
	}

	public void setOnLastPageClick(OnLastPageClick onLastPageClick) {
		mOnLastPageClick = onLastPageClick;
	}

	/**
	 * 已购买或会员免费时去掉购买按钮
	 */
	public void removeBuyView() {
		// GONE also frees its layout space; nothing here shows it again.
		mBuyView.setVisibility(View.GONE);
	}

	public interface OnLastPageClick {
		void addPage();

		void addTable();

		void buy();
	}
}
