/*
 * Receives the stamp dialog's result. Only onStampChosen acts: it wraps the one stamp in a list
 * under stamp_list, sets is_single_photo, and starts a fragment through the fragment's activity
 * with 16 cleared from PhotoPickerLauncher's default flags. The click and cancel callbacks do
 * nothing.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.os.Bundle;
import android.os.Parcelable;

import com.meltavex.tcamera.android.publisher.photo.PhotoPickerLauncher;

import java.util.ArrayList;

class StampSelectCallback implements StampSelectListener {
	final ItemClickListener owner;

	StampSelectCallback(ItemClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onStampClicked(Stamp stamp) {

	}

	@Override
	public void onStampCancelled(Stamp stamp) {

	}

	@Override
	public void onStampChosen(Stamp stamp) {
		Bundle bundle = new Bundle();

		ArrayList<Stamp> stampList = new ArrayList<Stamp>();
		stampList.add(stamp);
		bundle.putParcelableArrayList(
				"stamp_list",
				(ArrayList<? extends Parcelable>) stampList);

		int flags = PhotoPickerLauncher
				.clearFlags(
						PhotoPickerLauncher.getDefaultFlags(),
						16);
		bundle.putBoolean("is_single_photo", true);
		owner.owner.activity.startFragment(flags, bundle, 0);
	}
}
