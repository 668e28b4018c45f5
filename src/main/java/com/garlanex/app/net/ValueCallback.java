/*
 * One-method callback that receives a single string value as its result.
 */
package com.garlanex.app.net;

public interface ValueCallback {

	void onResult(String value);
}
