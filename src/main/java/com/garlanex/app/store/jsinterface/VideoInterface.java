/*
 * Lets a web page open a video: playVideo passes the link and title straight to VideoViewActivity,
 * using the context given at construction.
 */
package com.garlanex.app.store.jsinterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.garlanex.app.store.ui.activity.VideoViewActivity;

public class VideoInterface {
    private Context mContext;
    public VideoInterface(Context context) {
        this.mContext = context;
    }

    @JavascriptInterface
    public void playVideo(String link, String title) {
        VideoViewActivity.start(mContext, link, title);
    }

}
