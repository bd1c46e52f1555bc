/*
 * Extends PhotoItem with a start and an end time, kept as plain long values behind simple setters
 * and getters.
 */
package com.meltavex.tcamera.android.gallery;

public class ImageMetaInfo extends PhotoItem {
	private long endTime;
	private long startTime;

    public void setEndTime(long lOffset) {
        endTime = lOffset;
    }

    public void setStartTime(long lOffset) {
        startTime = lOffset;
    }

    public long getEndTime() {
    	return this.endTime;
    }
    
    public long getStartTime() {
    	return this.startTime;
    }
}
