/*
 * Click handler that hides the stamp fragment's group overlay by setting its layout to GONE.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;

class HideGroupListener implements View.OnClickListener {
	final StampManageFragment owner;

	HideGroupListener(StampManageFragment owner) {
		this.owner = owner;
	}

	@Override
    public void onClick(View v) {
	    owner.stampGroupLayout.setVisibility(View.GONE);
    }

}
