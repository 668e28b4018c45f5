/*
 * Bridges a web page's share link into the app: the page calls setShareLink, which passes the link
 * to an optional ShareCallback and shows or hides an optional right-hand button. Either
 * collaborator may be left null, and that part is then skipped.
 */
package com.garlanex.app.store.jsinterface;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;

public class ProjectReportInterface {
    private ShareCallback mCallback ;
    private ImageButton mRightImageButton ;

    public void setRightImageButton(ImageButton mRightImageButton) {
        this.mRightImageButton = mRightImageButton;
    }

    @JavascriptInterface
    public void setShareLink(final String url) {
        if (mCallback != null) {
            mCallback.shareUrl(url);
        }
        if (mRightImageButton != null) {
            // JavaScript bridge calls arrive off the UI thread, so the visibility change is posted
            // to the button's thread. A null or empty url hides the button, and any other url
            // shows it.
            mRightImageButton.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(url)) {
                        mRightImageButton.setVisibility(View.GONE);
                    } else {
                        mRightImageButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        Log.i("WebViewJSInterface", "url=" + url);

    }

    public void setShareCallback(ShareCallback callback) {
        mCallback = callback;
    }

    public interface ShareCallback {
        void shareUrl(String url);
    }
}
