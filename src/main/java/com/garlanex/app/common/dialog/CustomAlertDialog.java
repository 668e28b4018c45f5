/*
 * Builds a themed alert dialog with a title, a message, a close control and up to two text
 * buttons, configured through chainable setters. The setContentView call in the constructor
 * triggers onContentChanged, which looks up the views and hides both buttons, so the setters only
 * work after construction. Each button setter stores its listener, shows or hides the button from
 * its text, and then re-lays the button row. Every click goes through one handler, which calls the
 * stored listener and then closes the dialog.
 */
package com.garlanex.app.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.postereditor.utils.CommonUtil;

public class CustomAlertDialog extends SafeDialog implements View.OnClickListener {
	private DialogInterface.OnClickListener button1Listener;
	private DialogInterface.OnClickListener button2Listener;
	private TextView messageView;
	private TextView titleView;
	private TextView button1;
	private TextView button2;
	private View closeButton;

	public CustomAlertDialog(final Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_custom_alert);
		// The window spans the full width, and its height follows the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().getAttributes();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		this.button1 = (TextView)findViewById(R.id.button1);
		this.button2 = (TextView)findViewById(R.id.button2);
		this.titleView = (TextView)findViewById(R.id.title);
		this.messageView = (TextView)findViewById(R.id.message);
		this.closeButton = findViewById(R.id.buttonClose);
		this.closeButton.setOnClickListener(this);
		this.button1.setOnClickListener(this);
		this.button2.setOnClickListener(this);
		// Empty text hides both buttons and clears both listeners until the caller sets them.
		setButton1(null, null);
		setButton2(null, null);
	}

	public CustomAlertDialog setMessage(final String message) {
		this.messageView.setText(message);
		return this;
	}

	public CustomAlertDialog setMessage(final int message) {
		this.messageView.setText(message);
		return this;
	}

	@Override
	public void setTitle(final CharSequence title) {
		super.setTitle(title);
		// super.setTitle only updates the window title, so the layout's own title view has to be
		// set separately for the text to appear.
		this.titleView.setText(title);
	}

	public CustomAlertDialog setButton1(final String text, final DialogInterface.OnClickListener listener) {
		this.button1Listener = listener;
		// Null or empty text hides the button, but the listener is still stored. A hidden button
		// can't be clicked.
		if (TextUtils.isEmpty(text)) {
			this.button1.setVisibility(View.GONE);
			this.button1.setText(null);
		} else {
			this.button1.setText(text);
			this.button1.setVisibility(View.VISIBLE);
		}
		updateButtonLayout();
		return this;
	}

	public CustomAlertDialog setButton2(final String text, final DialogInterface.OnClickListener listener) {
		this.button2Listener = listener;
		// Unlike setButton1, hiding here leaves the previous text on the view.
		if (TextUtils.isEmpty(text)) {
			this.button2.setVisibility(View.GONE);
		} else {
			this.button2.setText(text);
			this.button2.setVisibility(View.VISIBLE);
		}
		updateButtonLayout();
		return this;
	}

	// Two visible buttons share the row; a single first button gets a fixed width.
	private void updateButtonLayout() {
		// Example: if both buttons are visible, each gets weight 1 and splits the row evenly. If
		// only button1 is visible, it gets weight 0 and a fixed width of 150 dp, converted by
		// CommonUtil.
		if (this.button1.getVisibility() == View.VISIBLE) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.button1.getLayoutParams();
			if (this.button2.getVisibility() == View.VISIBLE) {
				layoutParams.weight = 1;
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams = (LinearLayout.LayoutParams)this.button2.getLayoutParams();
				layoutParams.weight = 1;
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				layoutParams.weight = 0;
				layoutParams.width = CommonUtil.dpToPxWithContext(getContext(), 150.0F);					
			}
		} else if (this.button2.getVisibility() == View.VISIBLE) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.button2.getLayoutParams();
			layoutParams.weight = 1;
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
	}

	public CustomAlertDialog setButton1(final int text, final DialogInterface.OnClickListener listener) {
		// A resource id of 0 counts as no text and hides the button. Any other id is resolved to a
		// string through the context.
		return (text == 0) ? setButton1(null, listener) : setButton1(getContext().getString(text), listener);
	}

	public CustomAlertDialog setButton2(final int text, final DialogInterface.OnClickListener listener) {
		return (text == 0) ? setButton2(null, listener) : setButton2(getContext().getString(text), listener);
	}

	/** The confirming button: button2. */
	public CustomAlertDialog setPositiveButton(final int text, final DialogInterface.OnClickListener listener) {
		return setButton2(text, listener);
	}

	/** The refusing button: button1. */
	public CustomAlertDialog setNegativeButton(final int text, final DialogInterface.OnClickListener listener) {
		return setButton1(text, listener);
	}

	@Override
	public void onClick(final View v) {
		// The which argument is 1 for button1 and 2 for button2, not the negative
		// DialogInterface.BUTTON_* constants.
		if (v == this.button1 && this.button1Listener != null) {
			this.button1Listener.onClick(this, 1);		
		} else if (v == this.button2 && this.button2Listener != null){
			this.button2Listener.onClick(this, 2);
		}
		// button1 and the close control cancel, so a cancel listener fires as well; button2 only
		// dismisses. Closing runs after the listener, so the listener still sees the dialog open.
		if (v == this.button1 || v == this.closeButton) {
			this.cancel();
		} else if (v == this.button2) {
			this.dismiss();
		}
	}
}
