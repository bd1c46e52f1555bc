/*
 * Static entry point that builds one DefaultImageLoader over a DefaultImageCache when the class
 * initializes, and forwards pause and resume calls to it.
 */
package com.meltavex.tcamera.android.img;

import com.meltavex.tcamera.android.cache.image.ImageCache;

public class ImageLoaderFacade {
	
	private static final ImageLoader loader = createLoader();

	private static DefaultImageLoader createLoader() {
		ImageCache source = new DefaultImageCache();
		return new DefaultImageLoader(source);
	}
	
	public static void setPaused(boolean paused) {
		if (loader != null) {
			loader.setPaused(paused);
		}
	}

}
