package com.meltavex.tcamera.android.publisher.photo.stamp;

/**
 * Receives the progress of a stamp group download: started, one more stamp done, all done.
 */
public abstract interface GroupSelectListener {
	public abstract void onGroupDownloadStart(StampGroupInfo groupStamp);

	public abstract void onGroupDownloadProgress(StampGroupInfo groupStamp);

	public abstract void onGroupDownloadComplete(StampGroupInfo groupStamp);
}
