package com.garlanex.app.util.myproject;

/**
 * Downloads one image into the local file cache.
 */
public interface IAccessNetwork {

    String getBitmapFromNetwork(String localPath, String url, AsyPublish asy, int code);

    void close();

    void startLoadImage(NetworkPhotoTask task);

    void stop();

    boolean isStop();
}
