package com.meltavex.upload;

/**
 * Filled by prepareFileInfo; size is the divisor for the progress percentage in sendBlock.
 */
public class FileInfo {
	/**  file name */
	public String fileName;
	/** file md5*/
	public String md5;
	/**  file size*/
	public long size;
	/** last modified time */
	public long modifiedTime;
}
