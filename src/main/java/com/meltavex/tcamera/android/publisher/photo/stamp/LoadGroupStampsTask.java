/*
 * Reads one group's stamps from the DAO in doInBackground, then in onPostExecute gives them to the
 * group adapter, caches them under the group id and fills the overlay header from the first stamp.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import com.meltavex.tcamera.android.gallery.AsyncBitmapTask;

class LoadGroupStampsTask extends AsyncBitmapTask<Void, Void, Void> {
	long groupId;
	final StampManageFragment owner;

	LoadGroupStampsTask(StampManageFragment owner, long groupId) {
		this.owner = owner;
		this.groupId = groupId;
	}

	@Override
	protected Void doInBackground(Void... params) {

		owner.groupStamps = owner.stampDao.getByGroup(owner.activity,
				groupId);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// A null result leaves the overlay and the cache unchanged.
		if (owner.groupStamps != null) {
			owner.groupAdapter.setStamps(owner.groupStamps);
			owner.groupStampCache.put(groupId, owner.groupStamps);
			Stamp first = owner.groupStamps.get(0);
			owner.groupImage.loadUri(first.tinyUrl);
			owner.groupSummary.setText(first.description);
			owner.groupTitle.setText(first.stampName);
		}
	}
}
