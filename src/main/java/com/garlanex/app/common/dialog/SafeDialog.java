/*
 * A Dialog base class whose dismiss swallows any Exception thrown by the platform dismiss, so a
 * failing dismiss never reaches the caller.
 */
package com.garlanex.app.common.dialog;

import android.app.Dialog;
import android.content.Context;

public class SafeDialog extends Dialog {
	public SafeDialog(final Context context) {
		super(context);
	}

	public SafeDialog(final Context context, final int theme) {
		super(context, theme);
	}
	
	@Override
	public void dismiss() {
		try {			
			super.dismiss();
		} catch (final Exception e) {}
	}
}
