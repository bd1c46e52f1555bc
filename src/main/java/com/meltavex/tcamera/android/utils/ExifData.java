package com.meltavex.tcamera.android.utils;

import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;

/**
 * 图片Exif信息 </br>
 */
public class ExifData {
	
	/**图片编辑操作时间日期*/
	public String dateTime = "";
	
	/**闪光灯标记*/
	public int flash;
	
	/**拍摄纬度*/
	public String latitude = "";
	
	/**拍摄纬度代表*/
	public String latitudeRef = "";
	
	/**拍摄经度*/
	public String longitude = "";
	
	/**拍摄经度代表*/
	public String longitudeRef = "";
	
	/**图片宽度*/
	public int width;
	
	/**图片长度*/
	public int length;
	
	/**相机手机厂商*/
	public String make = "";
	
	/**相机手机型号*/
	public String model = "";
	
	/**旋转方向*/
	public int orientation;
	
	/**白平衡*/
	public int whiteBalance;
	
	/**光圈*/
	public String aperture = "";
	
	/**快门*/
	public String exposureTime = "";
	
	/**焦距*/
	public String focalLength = "";
	
	/**感光度*/
	public String iso = "";
	
	public void setFlash(int flash) {
		this.flash = flash;
	}
	
	/**
	 * 把 ExifData 记录的信息输入到文件记录中
	 */
	public void writeTo(ExifInterface exifInterface) {
		// The size is written only when both dimensions are nonzero.
		if(width !=0 && length != 0) {
			exifInterface.setAttribute("ImageLength", String.valueOf(length));
			exifInterface.setAttribute("ImageWidth", String.valueOf(width));
		}
		if(!TextUtils.isEmpty(model)) {
			exifInterface.setAttribute("Model", model);
		}
		if(!TextUtils.isEmpty(make)) {
			exifInterface.setAttribute("Make", make);
		}
		if(!TextUtils.isEmpty(dateTime)) {
			exifInterface.setAttribute("DateTime", dateTime);
		}
		if(!TextUtils.isEmpty(latitude)) {
			exifInterface.setAttribute("GPSLatitude", String.valueOf(latitude));
		}
		if(!TextUtils.isEmpty(latitudeRef)) {
			exifInterface.setAttribute("GPSLatitudeRef", String.valueOf(latitudeRef));
		}
		if(!TextUtils.isEmpty(longitude)) {
			exifInterface.setAttribute("GPSLongitude", String.valueOf(longitude));
		}
		if(!TextUtils.isEmpty(longitudeRef)) {
			exifInterface.setAttribute("GPSLongitudeRef", String.valueOf(longitudeRef));
		}
		// Orientation, white balance and flash are always written, including -1 when ExifReader
		// found no value.
		exifInterface.setAttribute("Orientation", String.valueOf(orientation));
		exifInterface.setAttribute("WhiteBalance",  String.valueOf(whiteBalance));
		exifInterface.setAttribute("Flash",  String.valueOf(flash));
		if(!TextUtils.isEmpty(focalLength)) {
			exifInterface.setAttribute("FocalLength",  focalLength);
		}
		// These three tags are written only on HONEYCOMB and later, matching ExifReader.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if(!TextUtils.isEmpty(aperture)) {
				exifInterface.setAttribute("FNumber",  aperture);
			}
			if(!TextUtils.isEmpty(exposureTime)) {
				exifInterface.setAttribute("ExposureTime",  exposureTime);
			}
			if(!TextUtils.isEmpty(iso)) {
				exifInterface.setAttribute("ISOSpeedRatings",  iso);
			}
		}
	}
	
	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	/**
	 * @param orientation the orientation to set
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
	/**
	 * @param latitudeRef the latitudeRef to set
	 */
	public void setLatitudeRef(String latitudeRef) {
		this.latitudeRef = latitudeRef;
	}
	
	/**
	 * @param whiteBalance the whiteBalance to set
	 */
	public void setWhiteBalance(int whiteBalance) {
		this.whiteBalance = whiteBalance;
	}
	
	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	/**
	 * @param width the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}
	
	/**
	 * @param longitudeRef the longitudeRef to set
	 */
	public void setLongitudeRef(String longitudeRef) {
		this.longitudeRef = longitudeRef;
	}
	
	/**
	 * @param length the length to set
	 */
	public void setLength(int length) {
		this.length = length;
	}
	
	/**
	 * @param make the make to set
	 */
	public void setMake(String make) {
		this.make = make;
	}
	
	/**
	 * @param dateTime the dateTime to set
	 */
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	
	/**
	 * @param model the model to set
	 */
	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * @param aperture the aperture to set
	 */
	public void setAperture(String aperture) {
		this.aperture = aperture;
	}

	/**
	 * @param exposureTime the exposureTime to set
	 */
	public void setExposureTime(String exposureTime) {
		this.exposureTime = exposureTime;
	}
	
	/**
	 * @param focalLength the focalLength to set
	 */
	public void setFocalLength(String focalLength) {
		this.focalLength = focalLength;
	}
	
	/**
	 * @param iso the iso to set
	 */
	public void setIso(String iso) {
		this.iso = iso;
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("dateTime").append("\t").append(dateTime).append("\n");
		result.append("flash").append("\t").append(flash).append("\n");
		result.append("latitude").append("\t").append(latitude).append("\n");
		result.append("latitudeRef").append("\t").append(latitudeRef).append("\n");
		result.append("longitude").append("\t").append(longitude).append("\n");
		result.append("longitudeRef").append("\t").append(longitudeRef).append("\n");
		result.append("width").append("\t").append(width).append("\n");
		result.append("length").append("\t").append(length).append("\n");
		result.append("make").append("\t").append(make).append("\n");
		result.append("model").append("\t").append(model).append("\n");
		result.append("orientation").append("\t").append(orientation).append("\n");
		result.append("whiteBalance").append("\t").append(whiteBalance).append("\n");
		result.append("aperture").append("\t").append(aperture).append("\n");
		result.append("exposureTime").append("\t").append(exposureTime).append("\n");
		result.append("focalLength").append("\t").append(focalLength).append("\n");
		result.append("iso").append("\t").append(iso).append("\n");
		
		return result.toString();
	}
}
