package com.meltavex.tcamera.android.cache.image;

/**
 * An image cache that an ImageLoader reads through.
 */
public interface ImageCache {
}
