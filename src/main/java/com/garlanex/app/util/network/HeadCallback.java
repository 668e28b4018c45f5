/*
 * One-method callback that delivers a single boolean success flag.
 */
package com.garlanex.app.util.network;

public interface HeadCallback {

    public void getHeadSuccess(boolean isSuccess);
}
