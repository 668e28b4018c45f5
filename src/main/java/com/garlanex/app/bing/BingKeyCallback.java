/*
 * Receives the outcome of a key fetch: the ready-to-use key, or a failure.
 */
package com.garlanex.app.bing;

public interface BingKeyCallback {
    void onKeyLoaded(String key);
    void onKeyFailed();
}
