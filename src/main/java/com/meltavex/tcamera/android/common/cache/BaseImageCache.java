package com.meltavex.tcamera.android.common.cache;

import com.meltavex.tcamera.android.cache.image.ImageCache;

/**
 * Base of the image caches.
 */
public class BaseImageCache implements ImageCache {
}
