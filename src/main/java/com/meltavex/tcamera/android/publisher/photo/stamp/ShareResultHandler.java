/*
 * Shows a short toast for the authorization result in arg1: 1 for success, 2 for failure, 3 for
 * the localized cancel text; any other value shows nothing.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;

class ShareResultHandler implements Handler.Callback {

	final StampGroupFragment fragment;

	ShareResultHandler(StampGroupFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean handleMessage(Message arg0) {
		switch (arg0.arg1) {
		case 1: // 成功
			Toast.makeText(fragment.getActivity(), "成功", Toast.LENGTH_SHORT).show();
			break;
		case 2: // 失败
			Toast.makeText(fragment.getActivity(), "失败", Toast.LENGTH_SHORT).show();
			break;
		case 3: // 取消
			Toast.makeText(fragment.getActivity(), TCameraApplication.getContext().getString(R.string.login_cancel), Toast.LENGTH_SHORT).show();
			break;
		}
		// Returning false lets the message still reach the handler's own handleMessage.
		return false;
	}
}
