/*
 * Holds the request field names, the block size (2097152 bytes) that sets block offsets, the total
 * connection limit and the socket read timeout used by ResumableUploader.
 */
package com.meltavex.upload;

public class UploadConstants {

	public static String KEY_APP_ID = "appId";
	public static String KEY_CHECKSUM = "checksum";
	public static String KEY_SIZE = "size";
	public static String KEY_BLOB_BODY = "blob_body";
	public static String KEY_TIMESTAMP = "timestamp";
	public static String KEY_SIGNATURE = "signature";
	public static String KEY_NAME = "name";

	public static int RETRY_COUNT = 1;
	/*
	 * 超时时间为2分钟
	 */
	public static int TIMEOUT_MS = 120 * 1000;
	/*
	 * 一个文件块大小为2M
	 */
	public static int BLOCK_SIZE = 2 * 1024 * 1024;
}
