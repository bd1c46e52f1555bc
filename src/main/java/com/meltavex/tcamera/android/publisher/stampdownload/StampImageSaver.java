/*
 * Saves a stamped bitmap as a quality-100 JPEG, but only when at least one stamp has cropBottom
 * equal to 1. The file goes to the given path with the _random suffix appended.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

import android.graphics.Bitmap;

import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.io.FileOutputStream;
import java.util.List;

public class StampImageSaver {

	/**
	 * 保存 Stamp 拼合后的 Bitmap 。
	 */
	public static void saveStampedImage(Bitmap bitmap, Stamp[] stamp, String path) {

		FileOutputStream stream = null;
		try {
			// Errors are printed and swallowed; closeQuietly also runs when no stream was opened.
			if (containsMarkedStamp(stamp)) {
				stream = new FileOutputStream(path + FILE_SUFFIX);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			}
			    
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			AppUtils.closeQuietly(stream);
		}
	}
	
	/**
	 * 是否包含有 Stamp 标记。
	 */
	public static boolean containsMarkedStamp(List stamps) {
		if (stamps != null) {
			// Each element is cast to Stamp; a null list counts as unmarked.
			for (Object stamp : stamps) {
				if (((Stamp) stamp).cropBottom == 1) {
					return true;
				}
			}
		} 
		return false;
	}
	
	/**
	 * 是否包含有 Stamp 标记。
	 */
	public static boolean containsMarkedStamp(Stamp[] stamps) {
		if (stamps != null) {
			for (Stamp stamp : stamps) {
				if (stamp.cropBottom == 1) {
					return true;
				}
			}
		} 
		return false;
	}
	
    private static String FILE_SUFFIX = "_random";

}
