/*
 * Opens an image's EXIF block with ExifInterface and reads its tags into an ExifData object. The
 * constructor loads the file and GPS coordinates, and readExifData copies size, device, time,
 * flash, GPS, orientation, white balance and lens fields.
 */
package com.meltavex.tcamera.android.utils;

import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;

/**
 * 调用android提供的api读取Exif </br>
 */
public class ExifReader {

	private ExifInterface exif = null;

	/**
	 * Both entries stay 255 when the file has no GPS position, because getLatLong writes the array
	 * only on success.
	 */
	private float latLong[] = { 255f, 255f };
	
	public ExifReader(String path) {
		try {
			// If this throws IOException, exif stays null and readExifData returns null.
			exif = new ExifInterface(path);
			if(exif != null) {
				exif.getLatLong(latLong);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @return 图片宽度
	 */
	public int getWidth() {
		return exif.getAttributeInt("ImageWidth", 0);				
	}
	/**
	 * @return 图片高度
	 */
	public int getLength() {
		return exif.getAttributeInt("ImageLength", 0);				
	}
	
	/**
	 * @return 手机设备类型
	 */
	public String getModel() {
		return exif.getAttribute("Model");
	}
	
	/**
	 * @return 获取图片保存时间
	 */
	public String getDateTime() {
		if(exif != null ) {
			return exif.getAttribute("DateTime");
		}
		return null;
	}
	
	/**
	 * @return 返回exif相关信息
	 */
	public ExifData readExifData() {
		// Null when the file could not be opened; callers must check before use.
		ExifData result = null;
		if(exif != null) {		
			result = new ExifData();
			result.setLength(getLength());
			result.setWidth(getWidth());			
			result.setModel(getModel());
			result.setDateTime(getDateTime());
			// Missing string tags come back as null and overwrite ExifData's "" defaults;
			// ExifData.writeTo treats null like empty through TextUtils.isEmpty.
			result.setMake(exif.getAttribute("Make"));			
			// Missing flash, orientation and white-balance tags become -1, while a missing width
			// or length becomes 0.
			result.setFlash(exif.getAttributeInt("Flash", -1));
			result.setLatitude(exif.getAttribute("GPSLatitude"));
			result.setLatitudeRef(exif.getAttribute("GPSLatitudeRef"));
			result.setLongitude(exif.getAttribute("GPSLongitude"));
			result.setLongitudeRef(exif.getAttribute("GPSLongitudeRef"));
			result.setOrientation(exif.getAttributeInt("Orientation", -1));
			result.setWhiteBalance(exif.getAttributeInt("WhiteBalance", -1)); 
			result.setFocalLength(exif.getAttribute("FocalLength"));
			// The aperture, exposure and ISO tags are read only on API 11 (Honeycomb) and above;
			// below that these ExifData fields keep "".
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				result.setAperture(exif.getAttribute("FNumber"));
				result.setExposureTime(exif.getAttribute("ExposureTime"));
				result.setIso(exif.getAttribute("ISOSpeedRatings"));
			}
		}
		return result;
	}
}
