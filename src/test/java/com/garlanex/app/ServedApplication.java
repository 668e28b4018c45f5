package com.garlanex.app;

import android.content.Context;

import com.garlanex.app.util.system.MakaApplication;
import com.garlanex.server.StandInServer;

import java.io.IOException;

/**
 * The real MakaApplication, with its server setting (prefs "system_APP", key "IPAddress") pointed at
 * the stand-in server before onCreate reads it, as a user would set it on a device.
 */
public class ServedApplication extends MakaApplication {

	private static StandInServer server;

	/** The one stand-in server of this JVM, started on first use. */
	public static synchronized StandInServer server() {
		if (server == null) {
			try {
				server = new StandInServer().start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		getSharedPreferences("system_APP", MODE_PRIVATE).edit()
				.putString("IPAddress", server().baseUrl()).commit();
	}
}
