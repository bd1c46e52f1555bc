/*
 * Static helpers for image sizing. Size keys are "width*height" strings, parsed into a target
 * size. The decode sample size is derived from that target and then capped at twice the device's
 * short side. The screen's size key is cached after its first computation, and thumbnail URLs are
 * built by inserting a size prefix before the file name.
 */
package com.meltavex.tcamera.android.img;

import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.utils.DeviceInfo;

public class ImageSizeUtils {

	/** 屏幕尺寸 */
	public static String screenSizeKey = null;
	
	public static String defaultSizeKey = null;

	/**
	 * 获取进行图片编辑的最大的图片值
	 * 
	 * @return short*2
	 */
	public static int getMaxImageSize() {
		// For example, a short side of 720 gives 1440. When the short side is unknown (zero or
		// less), the result is 2048.
		int size = DeviceInfo.shortSide > 0 ? DeviceInfo.shortSide * 2 : 2048;
		return size;
	}
	
	public static int computeSampleSize(int originWidth, int originHeight, String sizeKey) {
		// Starts from the target-based factor, then doubles it until both scaled sides fit the
		// maximum. Example: 4000x3000 with key 1000*1000 and short side 720 gives a factor of 3
		// and a maximum of 1440. Then 4000/3 = 1333 and 3000/3 = 1000, both fit, so the result is
		// 3.
		int sampleSize = getScaleFactor(originWidth, originHeight, sizeKey);
		int maxSize = getMaxImageSize();
		while (originWidth/sampleSize > maxSize) {
			sampleSize *= 2;
		}
		while (originHeight/sampleSize > maxSize) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
	
	public static int getScaleFactor(int originWidth, int originHeight, String sizeKey) {

		// Bad dimensions or an empty key mean no scaling.
		if (originWidth <= 0 || originHeight <= 0 || TextUtils.isEmpty(sizeKey)) {
			return 1;
		}

		int targetWidth = parseWidth(sizeKey);
		int targetHeight = parseHeight(sizeKey);

		int scaleFactorV = 1;
		// A target side of zero or less, for example from a key without '*', leaves that side's
		// factor at 1.
		if(originHeight > targetHeight && targetHeight > 0){
			scaleFactorV = (int) Math.ceil(originHeight/(float)targetHeight);
		}
		
		int scaleFactorH = 1;
		if (originWidth > targetWidth && targetWidth > 0) {
			scaleFactorH = (int) Math.ceil(originWidth / (float) targetWidth);
		}

		// Example: 1200x900 into 400*600. Horizontal is ceil(3.0) = 3, vertical is ceil(1.5) = 2,
		// so the method returns 2.
		return Math.min(scaleFactorH, scaleFactorV);
	}

	/**
	 * 解析 Width*Height 格式中的宽度
	 * 
	 * @param sizeKey
	 * @return
	 */
	public static int parseWidth(String sizeKey) {

		if (!TextUtils.isEmpty(sizeKey)) {
			int pos = sizeKey.indexOf('*');
			// pos > 0 requires at least one character before '*', so a key without '*' gives 0.
			// Non-numeric text makes Integer.valueOf throw NumberFormatException.
			if (pos > 0) {
				int w = (Integer.valueOf(sizeKey.substring(0, pos)));
				return w;
			}
		}

		return 0;
	}

	/**
	 * 解析 Width*Height 格式中的高度
	 * 
	 * @param sizeKey
	 * @return
	 */
	public static int parseHeight(String sizeKey) {
		if (!TextUtils.isEmpty(sizeKey)) {
			int pos = sizeKey.indexOf('*');
			// A key without '*' gives 0. A trailing '*' leaves an empty substring, and
			// Integer.valueOf throws NumberFormatException.
			if (pos >= 0 && pos < sizeKey.length()) {
				int h = Integer.valueOf(sizeKey.substring(pos + 1));
				return h;
			}
		}

		return 0;
	}

	public static String getScreenSizeKey() {
		// Computed once, then reused while the public static field stays non-empty. DeviceInfo's
		// short and long sides are preferred, giving short*long. Otherwise the display metrics'
		// width and height are used.
		if(TextUtils.isEmpty(screenSizeKey)){
			if (DeviceInfo.shortSide > 0 && DeviceInfo.longSide > 0) {
				screenSizeKey = buildSizeKey(DeviceInfo.shortSide, DeviceInfo.longSide);
			} else {
				DisplayMetrics dm = TCameraApplication.getContext().getResources().getDisplayMetrics();
				screenSizeKey = buildSizeKey(dm.widthPixels, dm.heightPixels);
			}
		}
		
		return screenSizeKey;
	}

	public static String buildSizeKey(int width, int height) {
		
		// For example, 720 and 1280 give "720*1280", the form parseWidth and parseHeight read.
		return width + "*" + height;
	}
	/**
	 * @Description:生成thumb地址（对现网地址进行拼接）
	 * @param src
	 * @param w
	 * @param h
	 * @return
	 */
	public static String buildThumbnailUrl(String src, int w, int h) {

		// Only strings starting with "http" are rewritten; any other input, including null, comes
		// back unchanged. The result keeps everything up to and including the last slash, then
		// appends "/p/", the size prefix and the file name. For example, width 100, height 80 and
		// file a.gif end in /p/m2w100h80q85lt_a.gif.jpg.
		if (!TextUtils.isEmpty(src) && src.startsWith("http")) {
			String result;
			String str = src;
			String prtString = str.substring(0, str.lastIndexOf("/") + 1);
			StringBuffer buff = new StringBuffer();
			buff.append(prtString).append("/p/")
					.append("m2w" + w + "h" + h + "q85lt_")
					.append(src.substring(prtString.length()));

			if (src.endsWith(".gif")) {
				buff.append(".jpg");
			}
			result = buff.toString();
			return result;
		}

		return src;
	}
}
