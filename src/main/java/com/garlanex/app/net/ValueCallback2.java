package com.garlanex.app.net;

public interface ValueCallback2 {

	/**
	 * Delivers one string value to the implementer.
	 */
	void onResult(String value);
}
