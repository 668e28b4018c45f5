/*
 * Implements every UploadListener callback with an empty body, so passing it ignores all upload
 * events, and a subclass can override just the callbacks it needs.
 */
package com.garlanex.app.util.network;

import com.garlanex.app.util.request.DataTask;

public class EmptyUploadListener implements UploadListener {

    @Override
    public void onFailure(DataTask task) {

    }

    @Override
    public void onSuccess(Object response, DataTask task) {

    }

    @Override
    public void onProgress(int number) {

    }

    @Override
    public void onStart(DataTask dataTask) {

    }


    @Override
    public void onError(Object response, DataTask task) {

    }

    @Override
    public void onFinish(DataTask task) {

    }
}
