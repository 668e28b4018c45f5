/*
 * Shows one inflated layout either as a PopupWindow dropped below an anchor view or, when no
 * anchor is given, as a Dialog with the dialog style. Each of the two is built lazily on its first
 * show and then reused. contentView points at whichever was built last, so getContentView returns
 * null before any show. Subclasses get the dialog's decor view through onViewCreated, which only
 * the dialog path calls, and dismiss closes whichever of the two exists.
 */
package com.garlanex.app.util.toast;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.garlanex.app.R;

public class FloatingPanel {

	private PopupWindow popupWindow;

	/** 上下文 */
	protected Context context = null;

	private View contentView = null;
	/** 对话框 */
	private Dialog dialog = null;
	private Window window = null;
	/** 视图编号 */
	private int layoutId = -1;
	/** 视图宽度 */
	private int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
	/** 视图高度 */
	private int height = RelativeLayout.LayoutParams.WRAP_CONTENT;

	public FloatingPanel(int layoutId, Context context, int width, int height) {
		this.context = context;
		this.layoutId = layoutId;
		this.height = height;
		this.width = width;
	}
	
	public FloatingPanel(int layoutId, Context context) {
		this(layoutId, context, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	public FloatingPanel(int layoutId, Context context, int width, int height,
			int maxValue) {
		this(layoutId, context, width, height);
	}

	/**
	 * Runs its body only once per instance, so the cancelOnTouchOutside value of later showDialog
	 * calls is ignored. The layout and the stored width and height are applied to the window after
	 * the first show.
	 */
	private void createDialog(boolean cancelOnTouchOutside) {
		if (dialog == null) {
			dialog = new Dialog(context, R.style.dialog);
			dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
			dialog.show();
			dialog.onWindowFocusChanged(true);
			window = dialog.getWindow();
			window.setContentView(layoutId);
			contentView = window.getDecorView();
			window.setLayout(width, height);
			onViewCreated(contentView);
		}
	}

	protected void onViewCreated(View contentView) {

	}

	/**
	 * Also builds only once, so the outside-touch flag from the first drop-down call stays for
	 * later calls. The stored width and height are passed straight to the PopupWindow.
	 */
	private void createPopup(boolean cancelOnTouchOutside) {
		if (popupWindow == null) {
			contentView = LayoutInflater.from(context).inflate(layoutId, null);
			int width = this.width;
			int height = this.height;
			popupWindow = new PopupWindow(contentView, width, height, false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(cancelOnTouchOutside);
			popupWindow.setFocusable(true);
		}
	}

	public View getContentView() {
		return contentView;
	}

	public void showAsDropDown(View view) {
		showAsDropDownOutsideTouch(view, true);
	}

	public void showAsDropDownOutsideTouch(View view, boolean cancelOnTouchOutside) {
		showAsDropDownAt(view, 0, 0, cancelOnTouchOutside);
	}

	/**
	 * A null anchor falls back to the dialog, and x and y are then not used.
	 */
	public void showAsDropDownAt(View view, int x, int y, boolean cancelOnTouchOutside) {
		if (view == null) {
			showDialog(cancelOnTouchOutside);
		} else {
			createPopup(cancelOnTouchOutside);
			popupWindow.showAsDropDown(view, x, y);
		}
	}

	/**
	 * Takes effect only after a drop-down show has created the popup. The dialog path never
	 * receives this listener.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		if (popupWindow != null) {
			popupWindow.setOnDismissListener(listener);
		}
	}

	public void show() {
		showDialog(true);
	}

	public void showDialog(boolean cancelOnTouchOutside) {
		createDialog(cancelOnTouchOutside);
		dialog.show();
	}

	/**
	 * Either, both or neither may exist, so each is checked separately.
	 */
	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		if (dialog != null) {
			dialog.cancel();
		}
	}
}
