/*
 * An EditText that adds nothing of its own: each of its three constructors passes its arguments
 * straight to the matching EditText constructor.
 */
package com.garlanex.app.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MakaEditText extends EditText {

	public MakaEditText(Context context) {
		super(context);
	}

	public MakaEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MakaEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
