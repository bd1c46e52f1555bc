/*
 * Service with no work of its own that logs its lifecycle; start launches it from an activity, and
 * onBind returning null means it cannot be bound.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meltavex.tcamera.android.utils.AppUtils;

public class PhotoUploadService extends Service {

	public static void start(Activity ac) {
		AppUtils.logDebug("start");
		Intent intent = new Intent(ac,PhotoUploadService.class);
		ac.startService(intent);
		
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		AppUtils.logDebug("onBind "+this);
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Kills the app's whole current process, not only this service, once the service is
		// destroyed.
		android.os.Process.killProcess(android.os.Process.myPid());
		AppUtils.logDebug("onDestroy");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppUtils.logDebug("onStartCommand "+this);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		AppUtils.logDebug("onUnbind");
		return super.onUnbind(intent);
	
	}
}
