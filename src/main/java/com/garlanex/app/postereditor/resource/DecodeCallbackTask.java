/*
 * Image download task that, once the background download and decode finish, marks itself finished
 * on the main thread and hands the bitmap (null on failure) to the supplied callback.
 */
package com.garlanex.app.postereditor.resource;

import android.graphics.Bitmap;

import com.garlanex.app.postereditor.resource.callback.LoadCallback;

class DecodeCallbackTask extends PosterResources.ImageDownloadTask {
    final PosterResources outer;
    
    DecodeCallbackTask(PosterResources resources, LoadCallback callback) {
        // An inner-class subclass must name its enclosing instance; the task then writes into that
        // instance's image folder.
        resources.super();
        outer = resources;
        this.callback = callback;
    }
    
            
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        onDecoded(bitmap);
    }

    @Override
    protected void onDecoded(Bitmap bitmap) {
        super.onDecoded(bitmap);
        callback.onSuccess(bitmap);
    }

    LoadCallback callback;
}
