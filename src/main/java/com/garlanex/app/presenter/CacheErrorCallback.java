/*
 * One-method callback given an error message text for display.
 */
package com.garlanex.app.presenter;

public interface CacheErrorCallback {

    void showErrorMessage(String msg);
}
