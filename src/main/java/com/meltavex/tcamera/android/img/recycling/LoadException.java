/*
 * Runtime exception thrown while downloading an image, carrying a type code that ImageLoadTask
 * maps to an error kind.
 */
package com.meltavex.tcamera.android.img.recycling;

/**
*
* 下载图片过程中出现的异常
 */
public class LoadException extends RuntimeException {
	
	public static int TYPE_DEFAULT = 0;
	public static int TYPE_NOT_ALLOWED = 1;
	public static int TYPE_NETWORK_DENIED = 2;//NOT ALLOWED的补充，表示网络被拒绝

	public int type = TYPE_DEFAULT;

	public LoadException(Throwable cause, int type) {
		super(cause);
		this.type = type;
	}

}
