// Stand-in for UMeng share's share request: hands the text and links to the platform's app, if installed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private String mText;
    private BaseMediaObject mMedia;
    private final List<UMImage> mExtras = new ArrayList<>();
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        mMedia = media;
        return this;
    }

    public ShareAction withExtra(UMImage image) {
        mExtras.add(image);
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Sends the share as text to the platform's app. The listener hears the start, then the
     * result: an error when there is no activity or the app is not installed.
     */
    public void share() {
        if (mListener != null) {
            mListener.onStart(mPlatform);
        }
        if (mActivity == null || mPlatform == null) {
            reportError(new IllegalStateException("no activity or platform to share with"));
            return;
        }
        if (!UMShareAPI.isInstalled(mActivity, mPlatform)) {
            reportError(new IllegalStateException(mPlatform + " client is not installed"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(mPlatform.getPackageName());
        intent.putExtra(Intent.EXTRA_TEXT, buildText());
        try {
            mActivity.startActivity(intent);
        } catch (RuntimeException e) {
            reportError(e);
            return;
        }
        if (mListener != null) {
            mListener.onResult(mPlatform);
        }
    }

    private String buildText() {
        StringBuilder text = new StringBuilder();
        append(text, mText);
        if (mMedia != null) {
            append(text, mMedia.toShareText());
        }
        // Images travel only as their URL or path inside the text, never as attached pictures.
        for (UMImage extra : mExtras) {
            append(text, extra.toShareText());
        }
        return text.toString();
    }

    private static void append(StringBuilder text, String part) {
        if (part != null && part.length() > 0 && text.indexOf(part) < 0) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(part);
        }
    }

    private void reportError(Throwable t) {
        if (mListener != null) {
            mListener.onError(mPlatform, t);
        }
    }
}
