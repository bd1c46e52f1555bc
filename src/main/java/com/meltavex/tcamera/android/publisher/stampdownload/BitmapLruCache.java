/*
 * Weighs cached bitmaps in kilobytes for the LruCache and logs the byte size of each removed
 * entry.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

final class BitmapLruCache extends LruCache {
    BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Rounds down to whole kilobytes but never returns less than 1. A 500-byte bitmap gives 500 /
     * 1024 = 0, which is counted as 1 so the entry still uses cache capacity.
     */
    protected int computeBitmapSize(String key, Bitmap bitmap) {

        int bitmapSize = BitmapCache.getBitmapSize(bitmap) / 1024;
        Log.v("bitmapcache","bitmapSize="+bitmapSize);
        return bitmapSize == 0 ? 1 : bitmapSize;  
    }

    protected void logEvictedBitmap(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        Log.v("bitmapcache","oldValue Removed size:"+BitmapCache.getBitmapSize(oldValue));
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        // LruCache calls this when an entry is evicted, removed, or replaced by put. Only the old
        // value is logged.
        this.logEvictedBitmap(evicted, ((String)key), ((Bitmap)oldValue), ((Bitmap)newValue));
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return this.computeBitmapSize(((String)key), ((Bitmap)value));
    }
    
    
}
