// Stand-in for Tencent X5's page-load client; the stand-in WebView calls it from android.webkit's events.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

public class WebViewClient {

    /**
     * A load error as the page reports it.
     */
    public static class WebResourceError {
        private final int mErrorCode;
        private final CharSequence mDescription;

        public WebResourceError(int errorCode, CharSequence description) {
            mErrorCode = errorCode;
            mDescription = description;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public CharSequence getDescription() {
            return mDescription;
        }
    }

    /**
     * False lets the WebView load the URL itself.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }
}
