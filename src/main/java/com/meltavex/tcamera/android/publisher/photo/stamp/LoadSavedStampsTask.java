/*
 * Reads every saved stamp for the owner fragment on a background thread and appends it to the
 * fragment's stamp list. It then hands that list to the fragment's static adapter on the main
 * thread.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.os.AsyncTask;

import java.util.ArrayList;

class LoadSavedStampsTask extends AsyncTask<Void, Integer, Void> {

	final StampManageFragment owner;

	LoadSavedStampsTask(StampManageFragment owner) {
		this.owner = owner;
	}

	@Override
	protected Void doInBackground(Void... params) {
		ArrayList<Stamp> stamps = owner.stampDao.getAllStamps(owner
				.getActivity());
		if (stamps != null) {
			owner.stamps.addAll(stamps);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		owner.staticAdapter.setStamps(owner.stamps);
	}
}
