/*
 * A concrete ImageLoader subclass that holds the ImageCache it was given when it was built.
 */
package com.meltavex.tcamera.android.img;

import com.meltavex.tcamera.android.cache.image.ImageCache;

class DefaultImageLoader extends ImageLoader {

	private ImageCache source;
	
	public DefaultImageLoader(ImageCache source) {
		this.source = source;
	}
	
}
