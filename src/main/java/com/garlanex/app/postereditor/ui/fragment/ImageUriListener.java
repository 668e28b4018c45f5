/*
 * Activity callback that receives the URI of a chosen image.
 */
package com.garlanex.app.postereditor.ui.fragment;

import android.net.Uri;

/**
 * 选择图片接口
 */

public interface ImageUriListener {
    void onImageSelected(Uri uri);
}
