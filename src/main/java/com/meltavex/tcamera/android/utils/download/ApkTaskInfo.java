/*
 * Holds the fields APKDownloadManager parses from a download link. getFileName is the key used to
 * detect duplicate tasks, and getIconUrl holds the full link that DownloadTask downloads.
 */
package com.meltavex.tcamera.android.utils.download;

public class ApkTaskInfo {
	private String fileName;
	private String taskId;
	private String downloadUrl;
	private String iconUrl;
	private String appName;
	private String packageName;
	/**
	 * Filled from the same query parameter that is logged as the task id.
	 */
	private String version ;
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}

}
