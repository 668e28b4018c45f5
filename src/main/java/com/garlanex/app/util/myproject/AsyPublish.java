package com.garlanex.app.util.myproject;

/**
 * Receives the progress of a download, in percent.
 */
public interface AsyPublish {

    void publishProgressDevelopment(Integer... values);

    boolean isCancel();
}
