/*
 * Starts the login flow from the fragment's activity when clicked, passing the fixed code 2.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;

import com.meltavex.tcamera.android.login.LoginFragment;

class OpenStampMallClickListener implements View.OnClickListener {

	final StampGroupFragment fragment;

	OpenStampMallClickListener(StampGroupFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		LoginFragment.startLogin(fragment.getActivity(), 2);
	}
}
