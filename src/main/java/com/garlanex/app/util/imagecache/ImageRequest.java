/*
 * Adds the URL, owning activity and target view that a single load request carries, on top of the
 * inherited size options.
 */
package com.garlanex.app.util.imagecache;

import android.widget.ImageView;

import com.garlanex.app.util.activity.MakaCommonActivity;

public class ImageRequest extends ImageOptions {
	
	public String url;
	public MakaCommonActivity activity;
	public ImageView imageView;
	
}
