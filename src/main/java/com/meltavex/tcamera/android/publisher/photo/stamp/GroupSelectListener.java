package com.meltavex.tcamera.android.publisher.photo.stamp;

/**
 * Receives the same three events as StampSelectListener, but for stamp groups.
 */
public abstract interface GroupSelectListener {
	public abstract void onGroupClicked(StampGroupInfo groupStamp);

	public abstract void onGroupCancelled(StampGroupInfo groupStamp);

	public abstract void onGroupChosen(StampGroupInfo groupStamp);
}
