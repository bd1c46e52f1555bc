/*
 * Closes the owning fragment's stamp dialog on click, and does nothing when the dialog is not
 * showing.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;

class DismissPopupClickListener implements View.OnClickListener {

	final StampGroupFragment fragment;

	DismissPopupClickListener(StampGroupFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.stampDialog.isShowing()) {
			fragment.stampDialog.dismiss();
		}
	}
}
