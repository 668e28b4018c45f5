/*
 * Callback with separate notifications for an update's success and its failure.
 */
package com.garlanex.app.presenter;

public interface UpdateCallback {

    void onUpdateSuccess();

    void onUpdateFail();
}
