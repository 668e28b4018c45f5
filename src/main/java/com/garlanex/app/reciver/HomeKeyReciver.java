package com.garlanex.app.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hears the system closing its dialogs, which is how a press of the home key shows itself
 * (reason "homekey").
 */
public class HomeKeyReciver extends BroadcastReceiver {

	private static final String TAG = "HomeKeyReciver";
	private static final String KEY_REASON = "reason";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			Log.i(TAG, "close system dialogs, reason=" + intent.getStringExtra(KEY_REASON));
		}
	}
}
