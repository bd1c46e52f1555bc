/*
 * Handles the app login result for the stamp group fragment: on success it shows a toast on the UI
 * thread, reports the group count, hides the third-party login view and refreshes the status;
 * failures are ignored.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.widget.Toast;

import com.meltavex.tcamera.android.utils.login.LoginCallback;

class StampRefreshCallback implements LoginCallback {

	final StampGroupFragment fragment;

	StampRefreshCallback(StampGroupFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLoginSucceeded(boolean arg0) {
		fragment.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(fragment.getActivity(), "成功", Toast.LENGTH_SHORT).show();
				fragment.reportGroupCount();
				fragment.hideThirdLogin();
				fragment.refreshStatus();
			}
		});
	}

	@Override
	public void onLoginFailed(String error) {
	}
}
