/*
 * Shows a custom alert with a title, a message and up to three buttons, built from
 * view_alter_dialog. Content is set through the constructors or setContent, and show creates the
 * AlertDialog once, inflates the root view once, and rebinds texts and buttons on every show. A
 * button tap dismisses the dialog and reports the button position with callerId. Key events are
 * forwarded to an optional OnDialogKeyListener with the same callerId.
 */
package com.garlanex.app.util.toast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.util.system.KeyboardUtil;

public class RemindDialog implements View.OnClickListener {
	/** 左边按钮 */
	public static final int BUTTON_LEFT = 0;
	/** 中间按钮 */
	public static final int BUTTON_CENTER = 1;
	/** 右边按钮 */
	public static final int BUTTON_RIGHT = 2;

	/** 对话框 */
	private AlertDialog alertDialog = null;
	/** 视图 */
	private View rootView;
	/** 上下文 */
	private Context context = null;
	/** 按钮标签 */
	private String[] buttonLabels = null;
	/** 标题 */
	private String title = null;
	/** 备注 */
	private String message = null;
	/** 选中项 */
	private int selectedIndex = -1;
	/** 提示项单击监听器 */
	private OnRemindItemClickListener remindListener = null;
	/** 按键监听器 */
	private OnDialogKeyListener keyListener = null;
	/** 触发者 */
	private int callerId = -1;
	/** 是否能够点击窗口以外部分关闭窗口 */
	private boolean cancelable = false;

	/**
	 * 提示项单击监听器
	 */
	public static interface OnRemindItemClickListener {
		/**
		 * 当注册的按钮单击时
		 * 
		 * @param indexOfLabel
		 *            按钮位置
		 * @param callerId
		 *            触发者
		 */
		void onRemindItemClick(int indexOfLabel, int callerId);
	}

	/**
	 * 按键监听器
	 */
	public static interface OnDialogKeyListener {
		/**
		 * 当有按键操作时
		 * 
		 * @param dialog
		 * @param keyCode
		 * @param callerId
		 *            触发者
		 * @param event
		 * @return
		 */
		boolean onKey(DialogInterface dialog, int keyCode, int callerId,
				KeyEvent event);
	}

	public RemindDialog(Context context) {
		super();
		this.context = context;
	}

	/**
	 * @param buttonLabels
	 * @param context
	 * @param remindListener
	 * @param title
	 * @param message
	 * @param selectedIndex
	 */
	public RemindDialog(Context context, String[] buttonLabels, String title,
			String message, int selectedIndex,
			OnRemindItemClickListener remindListener) {
		this(context);
		setContent(buttonLabels, title, message, remindListener);
	}

	public RemindDialog(Context context, String[] buttonLabels, String title,
			String message, OnRemindItemClickListener remindListener) {
		this(context, buttonLabels, title, message, -1, remindListener);
	}

	public RemindDialog(Context context, int[] labelIds, int titleId,
			int messageId, OnRemindItemClickListener remindListener) {
		// A negative title or message id becomes an empty string, so bindViews hides the title and
		// leaves the message view unchanged.
		this(context, toStringArray(labelIds, context),
				titleId < 0 ? "" : context.getString(titleId),
				messageId < 0 ? "" : context.getString(messageId),
				remindListener);
	}

	private static String[] toStringArray(int[] labelIds, Context context) {
		// A null id array yields an empty label array, not null.
		String[] labels = labelIds == null ? new String[0] : new String[labelIds.length];
		for (int i = 0; i < labels.length; ++i)
			labels[i] = context.getString(labelIds[i]);
		
		return labels;
	}

	public void setContent(String[] buttonLabels, String title, String message,
			OnRemindItemClickListener remindListener) {
		this.buttonLabels = buttonLabels;
		this.title = title;
		this.message = message;
		this.remindListener = remindListener;
	}

	public void setCancelable(boolean cancelable){
		this.cancelable = cancelable;
	}
	
	public void setMessageRes(int messageResId) {
		this.message = context.getString(messageResId);
	}

	public void show() {

		// Does nothing while the dialog is already showing. context must be an Activity because of
		// the cast, and a finishing activity skips the show entirely.
		if (alertDialog == null || !alertDialog.isShowing()) {
			if (((Activity) context).isFinishing()) {
				return;
			}
			ensureDialog();
			alertDialog.setCanceledOnTouchOutside(cancelable);
			// A RuntimeException from show is printed and the method returns before any views are
			// inflated or bound.
			try {
				alertDialog.show();
			} catch (RuntimeException e) {
				e.printStackTrace();
				return;
			}
			// Inflating and installing the key listener happen only on the first successful show.
			// The same rootView is reused afterwards, which is why bindViews resets visibilities
			// each time.
			if (this.rootView == null) {
				LayoutParams lp = createLayoutParams();
				lp.gravity = Gravity.CENTER;
				this.rootView = LayoutInflater.from(context).inflate(
						R.layout.view_alter_dialog, null);
				alertDialog.setContentView(this.rootView, lp);
				alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Returns false with no listener, so the dialog's default key handling,
						// such as back to cancel, still applies.
						return keyListener == null ? false : keyListener
								.onKey(dialog, keyCode, callerId, event);
					}
				});
			}
			bindViews();
		}
	}

	private LayoutParams createLayoutParams() {
		LayoutParams lp;
		// Below Lollipop the width is the screen width minus 80 dp. For example, 1080 px at
		// density 3 gives 1080-240=840 px.
		if (KeyboardUtil.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP)         // 判断是否是5.0以上系统，如果是，使用matchparent填充整个屏幕，如果不是，宽度为屏幕宽度减去80dp
			lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		else
			lp = new LayoutParams(
					KeyboardUtil.getScreenSize(context)[0] - KeyboardUtil.dpToPx(80),
					LayoutParams.MATCH_PARENT);
		return lp;
	}

	public void setKeyListener(OnDialogKeyListener keyListener) {
		this.keyListener = keyListener;
	}

	public void setCallerId(int callerId) {
		this.callerId = callerId;
	}

	/**
	 * Every button and divider is made visible first, because the reused root view may still carry
	 * a previous show's GONE states.
	 */
	private void bindViews() {
		Button leftButton = (Button) findViewById(R.id.leftButton);
		Button rightButton = (Button) findViewById(R.id.rightButton);
		Button centerButton = (Button) findViewById(R.id.centerButton);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		centerButton.setVisibility(View.VISIBLE);
		TextView titleView = (TextView) findViewById(R.id.title);
		TextView messageView = (TextView) findViewById(R.id.message);

		View line1 = findViewById(R.id.line1);   //视图之间的横线
		View line2 = findViewById(R.id.line2);
		line1.setVisibility(View.VISIBLE);
		line2.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageView.getLayoutParams();
		if(KeyboardUtil.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
			layoutParams.topMargin = KeyboardUtil.dpToPx(10);
			layoutParams.bottomMargin = KeyboardUtil.dpToPx(20);
		} else {
			layoutParams.bottomMargin = KeyboardUtil.dpToPx(16);
		}
		messageView.setLayoutParams(layoutParams);
		
		// One label uses only the left button with both dividers hidden. Two labels use left and
		// right with line1 hidden. Three labels use all buttons in left, center, right order. Any
		// other count, including zero, leaves the three buttons visible with the layout's own text
		// and no click listener.
		if (buttonLabels.length == 1) {
			rightButton.setVisibility(View.GONE);
			centerButton.setVisibility(View.GONE);
			leftButton.setText(buttonLabels[0]);
			leftButton.setOnClickListener(this);
			leftButton.setBackgroundResource(R.drawable.maka_button_bottom_left_right_radius_3_white);
			
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		} else if (buttonLabels.length == 2) {
			centerButton.setVisibility(View.GONE);
			rightButton.setText(buttonLabels[1]);
			leftButton.setText(buttonLabels[0]);
			leftButton.setOnClickListener(this);
			line1.setVisibility(View.GONE);
			rightButton.setOnClickListener(this);
			leftButton.setBackgroundResource(R.drawable.maka_button_bottom_left_radius_3_white);
			rightButton.setBackgroundResource(R.drawable.maka_button_bottom_right_radius_3_white);
		} else if (buttonLabels.length == 3) {
			rightButton.setText(buttonLabels[2]);
			leftButton.setText(buttonLabels[0]);
			centerButton.setText(buttonLabels[1]);
			leftButton.setOnClickListener(this);
			rightButton.setOnClickListener(this);
			centerButton.setOnClickListener(this);
			centerButton.setBackgroundResource(R.drawable.maka_button_white);
			leftButton.setBackgroundResource(R.drawable.maka_button_bottom_left_radius_3_white);
			rightButton.setBackgroundResource(R.drawable.maka_button_bottom_right_radius_3_white);
		}
		setTextOrHide(titleView, this.title, true);
		setTextOrHide(messageView, this.message, false);
	}

	/**
	 * For the message, autoHideTextView is false, so an empty or null message leaves whatever text
	 * and visibility the view already had from an earlier show.
	 */
	private void setTextOrHide(TextView textView, String text,
			boolean autoHideTextView) {
		if (text == null || text.length() == 0) {
			if (autoHideTextView)
				textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}

	private View findViewById(int resId) {
		return rootView.findViewById(resId);
	}

	public void showContent(String[] buttonLabels, String title,
			String message, int selectedIndex,
			OnRemindItemClickListener remindListener) {
		setContent(buttonLabels, title, message, remindListener);
		show();
	}

	public void showMessage(String message) {
		this.message = message;
		show();
	}

	private void ensureDialog() {
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(context).create();
		}
	}

	public void dismiss() {
		if (alertDialog != null) {
			alertDialog.cancel();
		}
	}

	/**
	 * alertDialog is created only by show, so this must be called after show.
	 */
	public boolean isShowing() {
		return alertDialog.isShowing();
	}

	@Override
	public void onClick(View v) {
		// Dismisses before calling the listener, so the listener may show this or another dialog
		// again.
		dismiss();
		if (remindListener != null) {
			// Any view other than the center or right button counts as the left button.
			int indexOfLabel = BUTTON_LEFT;
			if (v.getId() == R.id.centerButton) {
				indexOfLabel = BUTTON_CENTER;
			} else if (v.getId() == R.id.rightButton) {
				indexOfLabel = BUTTON_RIGHT;
			}
			remindListener.onRemindItemClick(indexOfLabel, this.callerId);
		}
	}
}
