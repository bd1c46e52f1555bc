/*
 * Error report sent to listeners: code 100 for file checks and file info, 101 for upload failures.
 */
package com.meltavex.upload;

public class UploadEvent {

	public static int ERROR_FILE_INFO = 100;
	public static int ERROR_UPLOAD = 101;
	/** 错误码 */
	public int code = -1;
	/**
	 * 错误详细信息
	 */
	public String message = null;

	public UploadEvent(int code, String msg) {
		this.code = code;
		this.message = msg;
	}
}
