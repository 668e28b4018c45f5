/*
 * Binds an Activity to MakaService. bindService starts the bind, onServiceConnected unwraps the
 * local binder and passes the service to the subclass's onServiceBound, and unbindService releases
 * the bind. isBound tracks whether an unbind is still owed.
 */
package com.garlanex.app.util.system;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class MakaServiceConnection implements ServiceConnection {

	private MakaService boundService = null;
	private boolean isBound = false;
	private Activity activity = null;

	public MakaServiceConnection(Activity activity) {
		this.activity = activity;
	}

	public void bindService(Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		// Records whether the system accepted the bind; if it did not, unbindService does nothing.
		isBound = activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	public void unbindService() {
		if (isBound == true) {
			activity.unbindService(this);
			isBound = false;
		}
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		// The cast succeeds only if cls names a service whose onBind returns
		// MakaService.LocalBinder.
		boundService = ((MakaService.LocalBinder) iBinder).getService();
		// Set before onServiceBound so that unbindService works from within it.
		isBound = true;
		onServiceBound(boundService);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		// boundService keeps its last value after a disconnect, but unbindService no longer calls
		// through.
		isBound = false;
	}

	public abstract void onServiceBound(MakaService makaService);
}
