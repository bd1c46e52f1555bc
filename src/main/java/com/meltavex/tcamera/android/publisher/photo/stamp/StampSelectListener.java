/*
 * Callbacks for a stamp being clicked, cancelled or chosen; StampFragmentFactory implements them.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

public abstract interface StampSelectListener {
	public abstract void onStampClicked(Stamp stamp);

	public abstract void onStampCancelled(Stamp stamp);

	public abstract void onStampChosen(Stamp stamp);
}
