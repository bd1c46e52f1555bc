package com.meltavex.tcamera.android.view;

import android.view.View;

/**
 * Told each time a SlipButton is released, with its state after the release.
 */
public interface OnSwitchChangeListener {

	/**
	 * Fires on every release, so checked may equal the state before the touch.
	 */
	public void onSwitchChanged(View view, boolean checked);

}
