/*
 * One-method callback that is handed an error message text to show.
 */
package com.garlanex.app.net;

public interface ErrorCallback {

	void showErrorMessage(String msg);
}
