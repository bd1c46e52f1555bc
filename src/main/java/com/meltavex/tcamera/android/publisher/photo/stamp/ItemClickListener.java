/*
 * Handles taps on the saved-stamp grid in two modes, chosen by a preference. Normally, a stamp
 * whose serverTime is positive opens the group overlay and loads that group by that value, and any
 * other stamp opens the stamp dialog. In delete-edit mode, a tap toggles the stamp's dirty flag
 * and its id in selectedStamps, then redraws the grid.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;
import android.widget.AdapterView;

import com.meltavex.tcamera.android.publisher.stampdownload.StampManager;
import com.meltavex.tcamera.android.setting.PreferenceStore;

class ItemClickListener implements AdapterView.OnItemClickListener {

	final StampManageFragment owner;

	ItemClickListener(StampManageFragment owner) {
		this.owner = owner;
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
		if(!PreferenceStore.getInstance().isEditDeleteStamps()) {
		long groupId = owner.stamps.get(position).serverTime;
		if (groupId > 0) {
			// load group stamps in one thread, fill the group stamp grid

			owner.stampGroupLayout.setVisibility(View.VISIBLE);
			new LoadGroupStampsTask(owner, groupId).execute();
		} else {
			StampManager.showStampDialog(owner.stamps.get(position),
					new StampSelectCallback(this), owner.activity);
		}
		} else {
		    // The dirty flag and the selectedStamps entry must change together, because
		    // RemoveSelectedTask removes list entries by the flag but deletes from the DAO by id.
		    if (!owner.stamps.get(position).dirty) {
                owner.stamps.get(position).dirty = true;
                owner.selectedStamps.add(owner.stamps.get(position).stampId);
            } else {
                owner.stamps.get(position).dirty = false;
                owner.selectedStamps.remove(owner.stamps.get(position).stampId);
            }
		    owner.staticAdapter.notifyDataSetChanged();
		}
    }

}
