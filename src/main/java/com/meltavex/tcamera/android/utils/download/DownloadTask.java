/*
 * Downloads one APK and opens the package installer when it completes. The constructor already
 * builds the UploadTask and its callbacks, but nothing transfers until run() calls start, which
 * APKDownloadManager's executor does. status, progress and totalSize are public for the UI. A
 * Handler held in handlerRef gets a what-0 message on progress and on success; failure sends none.
 * Setting downloading to false stops the transfer through shouldContinue.
 */
package com.meltavex.tcamera.android.utils.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.meltavex.net.Priority;
import com.meltavex.net.UploadCallback;
import com.meltavex.net.UploadFactory;
import com.meltavex.net.UploadListener;
import com.meltavex.net.UploadTask;
import com.meltavex.tcamera.android.base.TCameraApplication;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadTask implements Runnable {
	public long progress = 0;
	public long totalSize = 0;
	public boolean downloading = true;
	public ApkTaskInfo info = null;
	public int status = 0;
	// 0 means idle
	// 1 means downloading;
	// 2 means error;
	// 3 means success;

	public int reserved = 0;
	// Handler用于通知UI线程UI更新
	public WeakReference handlerRef;
	private UploadTask downloader = null;

	public DownloadTask(ApkTaskInfo newInfo) {
		info = newInfo;
		String urlString = info.getIconUrl();
		// APKDownloadManager.localDownloadPath must already be set, because the target path is
		// built from it here.
		String pathString = APKDownloadManager.localDownloadPath + info.getFileName();
		startDownload(urlString, pathString);
	}

	// 更新Download过程回调
	private void updateProgress(int dltotal, int dlnow) {
		// Called with (current, total), so dltotal holds the bytes done and dlnow the total,
		// despite their names. Only counts divisible by 5 update the state and notify the Handler:
		// 1000 passes and 1003 is skipped.
		if(dltotal%5==0){
			if (status != 1) {
				status = 1;
			}
			progress = dltotal;
			totalSize = dlnow;

			if (handlerRef != null) {
				Handler handlerInstance = (Handler) handlerRef.get();
				if (handlerInstance != null) {
					Message msg = handlerInstance.obtainMessage(); // 生成一个消息
					msg.what = 0; // 给这个消息设置一个int型标记
					handlerInstance.sendMessage(msg); // 发送这个消息，Handler接受到数据后会进入handleMessage()方法
				}
			}
		}
	}

	private void startDownload(String url, String path) {
		Log.i(APKDownloadManager.TAG, "MorganRrrrrrrrrrrrrrrrrrrrURL" + url);
		downloader = UploadFactory.createTask(url, path,new UploadCallback() {
					private long contentLength = 0;
					@Override
					public void onProgress(int current, int total) {
						Log.i(APKDownloadManager.TAG, "progess info " + current  + "  XXXXXXX  " + total);
						updateProgress(current, total);
					}

					public void onSuccess(File object) {
						String success = object.getAbsolutePath();
						Log.i(APKDownloadManager.TAG, "Success download and Path is: "+ success);
						// progress is a byte count during the transfer but is set to 100 here, so
						// check status 3 rather than comparing progress with totalSize.
						status = 3;
						progress=100;
						Handler hh = handlerRef == null ? null : (Handler) handlerRef.get();
						if (hh != null) {
							Message msg = hh.obtainMessage(); // 生成一个消息
							msg.what = 0; // 给这个消息设置一个int型标记
							hh.sendMessage(msg); // 发送这个消息，Handler接受到数据后会进入handleMessage()方法
						}
						installApk(success);
					}

					// The UI learns of a failure only by reading status.
					public void onFailure(Throwable t,File object) {
						super.onFailure(t, object);
						progress=0;
						status = 2;
					};
					
					
					@Override
					public boolean onHeaders(int responseCode, long contentLength) {
						this.contentLength = contentLength;
						return super.onHeaders(responseCode, contentLength);
					}
					@Override
					public void onSuccess(Object object){
						onSuccess((File)object);
					};
					@Override
					public void onFailure(Throwable arg0,Object object){
						onFailure(arg0,(File)object);
					};
				});

		downloader.setPriority(Priority.Foreground);
		downloader.setListener(new UploadListener() {
			@Override
			public boolean shouldContinue() {
				return downloading;
			}
		});
	}
	final boolean installApk(String path){
		File apkFile = new File(path);
		if (!apkFile.exists()) {
			return false;
		}
		
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");  
		Log.e("Webview_download", "APK install path:" + path);
		TCameraApplication.getContext().startActivity(i); 
		return true;
	}

	@Override
	public void run() {
		Log.i(APKDownloadManager.TAG, "Start download for: " + info.getFileName());
		downloader.start();
	}

}
