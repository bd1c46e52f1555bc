/*
 * Stores a phone number through CameraPrefs under the has_login_with_verify_code key, or removes
 * that key.
 */
package com.meltavex.tcamera.android.login;

import com.meltavex.tcamera.android.utils.CameraPrefs;

public final class LoginPrefs {

	public static void setVerifyCodeLogin(String phoneNumber) {
		CameraPrefs.setStringPref("has_login_with_verify_code", phoneNumber);
	}
	
	public static void clearVerifyCodeLogin() {
		CameraPrefs.removePref("has_login_with_verify_code");
	}
}
