/*
 * One-method callback that hands over a loaded response as plain text.
 */
package com.garlanex.app.util.network;

public interface StringCallback {
    void onLoadSuccess(String result);
}
