/*
 * Turns a tagged link into an APK download, or hands any other link to the browser. startDownload
 * checks for the APK markers, parses the link into an ApkTaskInfo and wraps it in a DownloadTask.
 * That task is queued on a single-thread executor, so APK downloads run one after another.
 * taskList is compared by file name to refuse a second download of a file that is still in
 * progress.
 */
package com.meltavex.tcamera.android.utils.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class APKDownloadManager {

	protected static String TAG = "APKDownload";
	private static APKDownloadManager instance = null;
	//下载APK的文件名存储在SDCARD上
	public static String downloadDir = "/Renren/downloads";

	/**
	 * The constructor sets this only when external storage is mounted; DownloadTask puts it in
	 * front of the file name to build the target path.
	 */
	static String localDownloadPath = null;

	private List taskList = new ArrayList();
	private ExecutorService executor = null;

	private APKDownloadManager() {
		executor = Executors.newSingleThreadExecutor();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			localDownloadPath = Environment.getExternalStorageDirectory().getPath() + downloadDir + "/";
		}
	}

	public static APKDownloadManager getInstance() {
		if (instance == null) {
			instance = new APKDownloadManager();
		}
		return instance;
	}
	
	//解析URL中的APK任务信息并创建下载任务
	private DownloadTask createTask(String url) {
		Log.i(TAG, "Add task origin URL" + url);
		// Query parameters are read by position with fixed prefix lengths: [0] minus 7 characters
		// gives the task id, [1] minus 3 the version, [2] minus 5 the decoded download URL, [4]
		// minus 7 the app name and [5] minus 9 the package name. Fewer than six parameters, or no
		// "?", throws, and startDownload turns that into result 4.
		String[] urlStrings = url.split("\\?");
		String downloadUrl = urlStrings[0];
		String[] stringStrings = downloadUrl.split("/");
		String string2 = stringStrings[stringStrings.length-1];
		// The name runs up to and including ".apk", so "/x/game.apk" gives "game.apk". Without
		// ".apk", indexOf returns -1 and only the first 3 characters are kept.
		String fileName = string2.substring(0, string2.indexOf(".apk")+4);
		Log.i(TAG, "APK FileName= " + fileName);
		String extendInfo = urlStrings[1];
		Log.i(TAG, "Expend info URL" + extendInfo);
		Log.i(TAG, "Download url URL" + downloadUrl);
		String[]  strings2 = extendInfo.split("&");
		String taskId = strings2[1].substring(3, strings2[1].length());
		Log.i(TAG, "taskId" + taskId);
		ApkTaskInfo apkInfo = new ApkTaskInfo();
		apkInfo.setFileName(fileName);
		apkInfo.setAppName(URLDecoder.decode(strings2[4].substring(7,strings2[4].length())));
		apkInfo.setPackageName(URLDecoder.decode(strings2[5].substring(9, strings2[5].length())));
		apkInfo.setVersion(strings2[1].substring(3, strings2[1].length()));
		apkInfo.setDownloadUrl(URLDecoder.decode(strings2[2].substring(5, strings2[2].length())));
		apkInfo.setTaskId(strings2[0].substring(7, strings2[0].length()));
		// The full original link, query included, becomes the icon URL, and DownloadTask downloads
		// from that value.
		apkInfo.setIconUrl(url);
		Log.i(TAG, "Expend Info" +  apkInfo.getAppName());
		Log.i(TAG, "Expend Info" +   apkInfo.getVersion());
		Log.i(TAG, "Expend Info" + apkInfo.getDownloadUrl());
		Log.i(TAG, "Expend Info" + apkInfo.getPackageName());
		Log.i(TAG, "Expend Info" + apkInfo.getTaskId());
		Log.i(TAG, "Expend Info" + apkInfo.getIconUrl());
		DownloadTask task = new DownloadTask(apkInfo);
		return task;
		
	}

	/**
	 * An existing task with the same file name blocks the new one only while its status is 1.
	 * Tasks in any other status are dropped and replaced, so a finished game.apk task is removed
	 * and the new one runs.
	 */
	private boolean enqueueTask(DownloadTask task) {
		boolean success = true;
		Iterator taskIter = taskList.iterator();
		while (taskIter.hasNext()) {
			DownloadTask oldTask = (DownloadTask) taskIter.next();
			if (oldTask.info.getFileName().equals(task.info.getFileName())) {
				if (oldTask.status == 1) {
					Log.i(TAG, "Duplicate Task");
					success = false;
				}else {
					taskIter.remove();
				}

			}
		}
		if (success) {
			taskList.add(task);
			executor.execute(task);
		}
		return success;
	}

	private void openUrlInBrowser(Context context, String url) {
		if(context != null ){
			Log.i(TAG,"Add task origin URL for APK normal Task" + url);
			String[] urlStrings = url.split("\\?");
			String downloadUrl = urlStrings[0];
			String[] stringStrings = downloadUrl.split("/");
			String string2 = stringStrings[stringStrings.length-1];
			String fileName = string2.substring(0, string2.indexOf(".apk")+4);
			Log.i(TAG, "APK FileName= " + fileName);

			// FLAG_ACTIVITY_NEW_TASK allows starting an activity from a non-Activity context; the
			// file name computed above is only logged.
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String url2=url;
			Uri content_url = Uri.parse(url2);
			intent.setData(content_url);
			context.startActivity(intent);  
		 }
		
	}
	private boolean isApkTaskUrl(String url){
		if(url.contains("picUrl") || url.contains("bigURL") || url.contains("intrudct")){
			return true;
		}
		return false;
	}

	/* 
	 * 带APK任务参数的地址加入下载队列，其它地址交给浏览器打开
	 * 返回值: 1 已加入下载, 0 任务重复, 3 其它地址, 4 解析失败
	 */
	public int startDownload(Context context, String url) {

		int result = 0;
		if (isApkTaskUrl(url)) {
			try {
				DownloadTask task = null;
				if((task= createTask(url)) != null){
					boolean addRet = enqueueTask(task);
					if (addRet == true) {
						result = 1;
					}else {
						result = 0;
					}
				}else {
					result = 0;
				}
				Log.d("Robin::"+TAG,"DownloadTaskResult = "+result);

			} catch (Exception e) {
				Log.i(TAG, "String build failed");
				e.printStackTrace();
				result = 4;
			} catch (Throwable e) {
				result = 4;
			}
		} else {
			Log.d("Robin::"+TAG,"DownloadTaskResult = 3");
			result = 3;
			openUrlInBrowser(context, url);
		}

		return result;
	}


}
