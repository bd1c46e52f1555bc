/*
 * A BroadcastReceiver that, on each broadcast, makes the ImageModeManager singleton refresh its
 * network state.
 */
package com.meltavex.tcamera.android.img;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkChangeReceiver extends BroadcastReceiver {
	final ImageModeManager owner;

	NetworkChangeReceiver(ImageModeManager owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ImageModeManager.getInstance().refreshNetworkState();
	}
}
