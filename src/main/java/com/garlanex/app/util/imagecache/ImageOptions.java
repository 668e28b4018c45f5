/*
 * Plain option holder: target size, fallback drawable id and a folder name.
 */
package com.garlanex.app.util.imagecache;

import com.garlanex.app.R;

public class ImageOptions {

	public int width;
	public int height;
	public int defaultResId = R.drawable.maka_picture_default;
	public String folderName = "thumbs";
}
