/*
 * Bound service whose binder returns the service object itself, so an in-process client such as
 * MakaServiceConnection can call it directly.
 */
package com.garlanex.app.util.system;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class MakaService extends Service {

	private final LocalBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	class LocalBinder extends Binder {

		MakaService getService() {
			return MakaService.this;
		}
	}
}
