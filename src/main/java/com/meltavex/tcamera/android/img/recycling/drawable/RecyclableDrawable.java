package com.meltavex.tcamera.android.img.recycling.drawable;

import android.graphics.drawable.Drawable;

/**
 * A drawable that the Recycling ImageLoader can utilize for in use and caching.
 */
public interface RecyclableDrawable {    
    /**
     * Sets a uri to associate with this drawable. This is useful for things
     * like keeping a cache of bitmap data and verifying the correct drawable.
     */
    public void setUri(String uri);
    
    /**
     * Marks the given drawing as in use, preventing it from being reused (recycled).
     * In places where when a drawable is assigned to a View it should be
     * marked as in use, but when the use is stopped (say through setting a different
     * drawable) it should be marked as not in use.
     */
    public void setInUse(boolean inUse);
    
    /**
     * @return The uri associated with this drawable.
     */
    public String getUri();
    
    /**
     * Whether the Drawable's bitmap is valid.
     */
    public boolean isValid();
    
    /**
     * @return The number of bytes used by the drawable.
     */
    public int getByteCount();

    /**
     * Gets as an drawable.
     */
    public Drawable asDrawable();
}
