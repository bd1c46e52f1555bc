package com.meltavex.upload;

import android.content.Context;

/***
 * UploadClient
 */
public class UploadClient {

	/**
	 * Created lazily from the first Context that any method receives.
	 */
	private UploadManager uploadManager = null;

	/**
	 * 按类型上传
	 * 
	 * @param context
	 * @param appId
	 *            上传的APPid
	 * @param screctString
	 *            上传的appkey
	 * @param userpId
	 *            用户
	 * @param deviceId
	 *            设备ID
	 * @param token
	 *            会话token
	 * @param mediaPath
	 *            路径
	 * @param uploadListener
	 *            上传事件监听
	 * @param mediaType
	 *            媒体类型
	 */
	public void uploadWithType(Context context, final String appId, String screctString,
			final String userpId, String deviceId, String token, String mediaPath,
			final UploadListener uploadListener, int mediaType) {
		if (null == uploadManager) {
			uploadManager = UploadManager.getInstance(context);
		}
		 uploadManager.startUpload(appId, screctString, mediaPath, userpId,
		 token, false,MediaType.values()[mediaType] , new UploadEventListener() {
		
		 @Override
		 public void onProgress(int progress) {
		
		 if (null != uploadListener) {
		 uploadListener.onProgress(progress);
		 }
		 }
		
		 @Override
		 public void onError(UploadEvent error) {
		
		 if (null != uploadListener) {
		 // UploadEvent is flattened into its code and message for the public listener.
		 uploadListener.onError(error.code, error.message);
		 }
		 }
		
		 @Override
		 public void onSuccess(String videoId) {
		
		 if (null != uploadListener) {
		 uploadListener.onComplete(videoId);
		 }
		 }
		
		 });
		} 

	/**
	 * 视频上传
	 * 
	 * @param context
	 * @param appId
	 *            上传的APPid
	 * @param screctString
	 *            上传的appkey
	 * @param userpId
	 *            用户
	 * @param deviceId
	 *            设备ID
	 * @param token
	 *            会话token
	 * @param videoPath
	 *            路径
	 * @param isRuntimeReprot
	 *            是否需要Report运行状态
	 * @param uploadListener
	 *            上传事件监听
	 */
	public void uploadVideo(Context context, final String appId,
			String screctString, final String userpId, String deviceId,
			String token, String videoPath, boolean isRuntimeReprot,
			final UploadListener uploadListener) {
		if (null == uploadManager) {
			uploadManager = UploadManager.getInstance(context);
		}
		 uploadManager.startUpload(appId, screctString, videoPath, userpId,
		 token, isRuntimeReprot,MediaType.Video , new UploadEventListener() {
		
		 @Override
		 public void onProgress(int progress) {
		
		 if (null != uploadListener) {
		 uploadListener.onProgress(progress);
		 }
		 }
		
		 @Override
		 public void onError(UploadEvent error) {
		
		 if (null != uploadListener) {
		 uploadListener.onError(error.code, error.message);
		 }
		 }
		
		 @Override
		 public void onSuccess(String videoId) {
		
		 if (null != uploadListener) {
		 uploadListener.onComplete(videoId);
		 }
		 }
		
		 });
	}

	/**
	 * 
	 * 取消上传
	 * 
	 * @param context
	 * @param fileName
	 */
	public void cancel(Context context, String fileName) {

		if (null == uploadManager) {
			uploadManager = UploadManager.getInstance(context);
		}
		// Cancelling calls pause on the manager with the name given; whether this reaches
		// FileUploader.cancel depends on UploadManager.
		uploadManager.pause(fileName);

	}


}
