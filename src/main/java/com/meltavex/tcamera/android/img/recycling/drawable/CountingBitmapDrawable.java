package com.meltavex.tcamera.android.img.recycling.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.meltavex.tcamera.android.img.CropType;
import com.meltavex.tcamera.android.img.recycling.ImageFetcher;
import com.meltavex.tcamera.android.img.recycling.RecyclingImageLoader;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.lang.ref.SoftReference;

/**
 * A bitmap drawable that allows for counting how many places are using it at any one time.
 * This allows for bitmap caching and not recycling bitmaps in use.
 */
public class CountingBitmapDrawable extends BitmapDrawable implements RecyclableDrawable {
    private static boolean DEBUG = true;
	/** A counter used to track the number of places currently using the bitmap drawable. */
    private int inUseCount = 0;
    /** A counter used to track the number of places currently storing the bitmap drawable in a cache. */
    private int cacheCount = 0;
    private boolean everCached;
    /** Keeps a value associated with this drawable. */
    private String uri;
    public int sampleSize;
    public int widthHint;
    public int heightHint;
    public CropType scaleType = CropType.CROP_NOTHING;
    
    /**
     * Constructs a counting drawable.
     */
    public CountingBitmapDrawable(Resources resources, Bitmap bm) {
        super(resources, bm);
    }

    private synchronized void recycleIfUnused() {
        // A drawable is released only once nothing uses or caches it and it has been cached at
        // least once, so one that never entered a cache is never recycled here.
        if (inUseCount <= 0 && cacheCount <= 0 && everCached) {
            if (hasValidBitmap()) {
            	if (DEBUG) {
	                Log.d("CountingBitmapDrawable", 
	                        "No longer being used or cached so recycling. " + toString());
            	}
                // When bitmaps can be reused, the bitmap goes to the loader's shared pending list
                // as a soft reference instead of being recycled, and that list is locked because
                // other threads touch it.
                if (ImageFetcher.canReuseBitmaps()) {
                    synchronized (RecyclingImageLoader.pendingUris) {
                        RecyclingImageLoader.pendingUris.add(new SoftReference<Bitmap>(getBitmap()));
                    }
                }else {
                    getBitmap().recycle();
                }
            }
        }
    }
    
    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    @Override
    public void setUri(String uri) {
        this.uri = uri;
    }
    
    @Override
    public void setInUse(boolean inUse) {
        synchronized (this) {
        	if (inUse) {
        		inUseCount++;
        	}else {
        		// Counts are not clamped, so an unmatched release drives the count below zero, and
        		// the recycle check treats that the same as zero.
        		inUseCount--;
        	}
		}
        // The check runs after the counter lock is released; recycleIfUnused takes the same lock
        // again before it reads the counts.
        recycleIfUnused();
    }

    @Override
    public String getUri() {
        return uri;
    }
    
    /**
     * Signifies that this drawable is cached.
     * @param isCached Whether it is cached or not.
     */
    public void setCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cacheCount++;
                // This flag is never cleared, so once cached the drawable is released the first
                // time both counts reach zero or below.
                everCached = true;
            } else {
                cacheCount--;
            }
        }
        
        recycleIfUnused();
    }
    
    @Override
    public boolean isValid() {
        return hasValidBitmap();
    }

    @Override
    public int getByteCount() {
        Bitmap bitmap = getBitmap();
        // Bitmap.getByteCount exists only from API 12 on; older devices use row bytes times
        // height, e.g. 400 * 300 rows = 120000 bytes.
        if (AppUtils.hasApiLevel(12)) {
            return bitmap.getByteCount();
        } else {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

	@Override
	public Drawable asDrawable() {
		return this;
	}
}
