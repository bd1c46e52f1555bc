/*
 * Click handler for the use button; it calls the fragment's useSelectedStamp with the loaded
 * group.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;

class UseClickListener implements View.OnClickListener {
	final StampManageFragment owner;

	UseClickListener(StampManageFragment owner) {
		this.owner = owner;
	}

	@Override
    public void onClick(View v) {
	    owner.useSelectedStamp();
    }

}
