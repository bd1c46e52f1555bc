/*
 * Declares the JNI entry points for image conversion, histogram, brush, face alignment and GIF
 * encoding, and loads their native libraries once when the class is first initialised. faInit and
 * gifInit each return a long that the matching later calls take: faGetShape2, processMultiFaces3
 * and faRelease for the face one, and gifAddImage and gifRelease for the GIF one.
 */
package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;
import android.os.Build;

public class GPUImageNativeLibrary {
	static {

		// Both ABI strings are joined and lowercased, so a device that lists armeabi-v7a as either
		// its first or second ABI takes the v7a branch.
		String str = Build.CPU_ABI+Build.CPU_ABI2;
		str=str.toLowerCase().trim();
		if(str.contains("armeabi-v7a"))
		{
			System.loadLibrary("gpuimage-library-v7a");
			System.loadLibrary("Encrypt_Picture-v7a");
			System.loadLibrary("beauty-v7a");
			System.loadLibrary("giflossy-v7a");
		}
		else
		{
			System.loadLibrary("gpuimage-library");
			System.loadLibrary("Encrypt_Picture");
			System.loadLibrary("beauty");
			System.loadLibrary("giflossy");
		}	

		// These two libraries load on every device whatever the ABI, and a library that fails to
		// load throws out of this static block, so the class fails to initialise.
		System.loadLibrary("filter-library");
		System.loadLibrary("FaceAligment");
	}

	public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);
	public static native void YUV2RGBA2(byte[] yuv, int width, int height, int[] out);

	public native static int GetHist(Bitmap src,int c,float scale,float[] out);
	public native static int EraserBrush(Bitmap back,Bitmap mask,int width,int height,int x,int y,float brush_radius,int speed);

	public native static int DecryptFile(byte[] packageName,int decryptFlag);

	public static native long faInit(String trackModel, String initShape, String geoData);
	public static native void faRelease(long pFace);
	public static native void faGetShape2(long pFace, Bitmap img, int[] posx, int[] posy, int[] status, float[] tangle);

	public static native int[] processMultiFaces3(long pFace, int[] srcImg, int width, int height, int stride, int[] posx, int[] posy, int[] status, int status_ptr, float[] result);	
	public static native long gifInit(String giffile, int width, int height, int global_frame);
	public static native void gifAddImage(long pGifLossy, byte[] rgba32_image);
	public static native void gifRelease(long pGifLossy);
	
	public static native int GetFaceColorAndLight(Bitmap src, int posx, int posy, int sizex,int sizey, int[] rgba, int[] result);
	public static native float GetAvgBrightness(Bitmap src);
}
