/*
 * Creates a new DystickerChirdDao for the fragment, then uses it in doInBackground to read all
 * stored entries and append them to the fragment's stamps list. onPostExecute hands that list to
 * the fragment's adapter.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import com.meltavex.tcamera.android.dao.DystickerChirdDao;
import com.meltavex.tcamera.android.gallery.AsyncBitmapTask;

import java.util.ArrayList;

class DiyStampLoadTask extends AsyncBitmapTask<Void, Void, Void> {

	
	final DiyStampPageFragment fragment;
	public DiyStampLoadTask(DiyStampPageFragment diyFragment) {
		fragment = diyFragment;
		// Because this constructor sets the fragment's dao, later dao calls in the fragment depend
		// on this task having been created first.
		diyFragment.dao = new DystickerChirdDao();
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		ArrayList data = fragment.dao.getAll(fragment.getActivity());
		if(data!=null){
			fragment.stamps.addAll(data);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		fragment.adapter.setStamps(fragment.stamps);
	}

	
}
