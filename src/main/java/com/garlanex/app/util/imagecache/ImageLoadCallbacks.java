package com.garlanex.app.util.imagecache;

/**
 * The name some callers use for ImageLoader: same listener, same decoding.
 */
public class ImageLoadCallbacks extends ImageLoader {
}
