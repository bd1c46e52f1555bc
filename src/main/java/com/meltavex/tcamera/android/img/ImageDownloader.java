/*
 * Each instance owns two fixed-size thread pools: three threads for load tasks and two for
 * prefetch tasks. All instances share one static connectivity receiver. On each broadcast the
 * receiver records whether a network is connected and picks an HTTP proxy from the carrier APN
 * name. The constructor registers that receiver once, under the class lock, and counts live
 * instances. finalize decrements the count and unregisters the receiver when it reaches zero.
 */
package com.meltavex.tcamera.android.img;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;

public class ImageDownloader {
	/**
	 * 线程池,用于处理加载图片进来的任务
	 */

	private final ThreadPoolExecutor taskExecutor = new ThreadPoolExecutor(3, 3, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	/**
	 * 线程池,用于处理预加载图片
	 */
	private final ThreadPoolExecutor prefetchExecutor = new ThreadPoolExecutor(2, 2, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	
	/**
	 * Shared by every instance; null means a direct connection. The receiver rewrites it on each
	 * connected broadcast, and volatile makes the latest value visible to other threads.
	 */
	volatile static HttpHost proxyHost = null;
	
	static boolean networkAvailable = true;
	/**
	 * On a connected network it sets networkAvailable and chooses a proxy. With no network it
	 * clears networkAvailable and leaves proxyHost as it was.
	 */
	static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();

			if (info != null && info.isConnected()) {
				networkAvailable = true;

				// update default proxy
				String apn = info.getExtraInfo();
				// Reset first, so moving from a wap APN to any other network drops the old proxy.
				proxyHost = null;
				if (apn != null) {
					Log.d("IMAGE_DOWNLOADER", "apn: " + apn);
					// The name is lowercased before the checks, so "CMWAP" matches the same way as
					// "cmwap". Unknown APN names keep proxyHost null.
					apn = apn.toLowerCase();
					if (apn.equals("cmwap") || apn.equals("uniwap")
							|| apn.equals("3gwap")) {
						proxyHost = new HttpHost("10.0.0.172", 80, "http");
					} else if (apn.equals("ctwap")) {
						proxyHost = new HttpHost("10.0.0.200", 80, "http");
					}
				}
				Log.d("IMAGE_DOWNLOADER", "proxy: " + proxyHost);
			} else {
				Log.d("IMAGE_DOWNLOADER", "no network");
				networkAvailable = false;
			}
		}
	};

	/**
	 * Both fields are guarded by the ImageDownloader class lock. refCount counts constructed
	 * instances that are not yet finalized, so the shared receiver is registered once and removed
	 * only when the count returns to zero.
	 */
	static boolean receiverRegistered = false;
	static int refCount = 0;

	public ImageDownloader() {
		synchronized (ImageDownloader.class) {
			if (!receiverRegistered) {
				Context context = TCameraApplication.getContext();
                // If the application context is not available yet, receiverRegistered stays false
                // and the next constructor call tries again.
                if (context != null) {
				    IntentFilter filter = new IntentFilter();
				    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				    context.registerReceiver(networkReceiver, filter);
				    receiverRegistered = true;
				    Log.d("IMAGE_DOWNLOADER", "register receiver");
                }
				
				// ThreadPoolExecutor.allowCoreThreadTimeOut exists only from Android API level 9,
				// which is why it sits behind the SDK check.
				if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)){
					taskExecutor.allowCoreThreadTimeOut(true);
					taskExecutor.allowCoreThreadTimeOut(true);
				}
				
			}
			refCount++;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		synchronized (ImageDownloader.class) {
			refCount--;
			if (refCount == 0 && receiverRegistered) {
                Context context = TCameraApplication.getContext();
                if (context != null) {
				    context.unregisterReceiver(networkReceiver);
				    Log.d("IMAGE_DOWNLOADER", "unregister receiver");
                }
			}
		}
	}
	
}
