/*
 * Reads a file packaged under /assets/ on the class path into memory and passes the bytes and
 * their length to GPUImageNativeLibrary.DecryptFile. It then decodes that same array as a Bitmap.
 * Any exception along the way is caught, and the method returns null.
 */
package com.meltavex.filter.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 加密文件的加载和解密
 */
public class EncryptedBitmapLoader {
	/**
	 * 从assets读取加密文件并解密,此文件名字为带文件夹路径
	 */
	public static Bitmap loadEncryptedBitmap(Context ctx, String filePath) {
		Bitmap bm = null;
		try {
			// A missing resource gives a null stream, and readStream turns that into an empty
			// array.
			byte[] data = readStream(ctx.getClass().getResourceAsStream("/assets/" + filePath));
			new GPUImageNativeLibrary();
			GPUImageNativeLibrary.DecryptFile(data, data.length);
			bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			bm.getConfig();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bm == null){
			Log.d("TAG", "&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
		}else {
			Log.d("TAG", "执行加密操作");
		}
		return bm;
	}

	/**
	 * Copies the stream in 4 KB chunks until read returns -1. If an exception stops the copy, the
	 * bytes read so far are returned.
	 */
	public static byte[] readStream(InputStream in) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024*4];
		int len = 0;
		try {
			while(-1 != (len =in.read(buffer))){
				outStream.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outStream.toByteArray();
	}
}
