/*
 * Concrete image cache that adds nothing to what BaseImageCache already provides.
 */
package com.meltavex.tcamera.android.img;

import com.meltavex.tcamera.android.common.cache.BaseImageCache;

public class DefaultImageCache extends BaseImageCache {

}
