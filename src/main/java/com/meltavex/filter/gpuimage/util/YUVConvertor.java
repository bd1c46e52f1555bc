/*
 * Process-wide helper around native YUV routines: getInstance returns one lazily created instance,
 * setSize fixes the source and target sizes and allocates the output buffer, and resize scales a
 * frame into that buffer.
 */
package com.meltavex.filter.gpuimage.util;

import com.meltavex.filter.gpuimage.GPUImageNativeLibrary;

public class YUVConvertor {

    static {
        // Loaded when the class initializes, before nativeResizeYUV can be called.
        System.loadLibrary("yuv");
    }

    private volatile static YUVConvertor instance = null;

    YUVConvertor() {

    }

    public static YUVConvertor getInstance() {
        if (instance == null) {
            synchronized (YUVConvertor.class) {
                if (instance == null) {
                    instance = new YUVConvertor();
                }
            }
        }
        return instance;
    }

    public boolean enabled;

    private native void nativeResizeYUV(byte[] srcArray, int srcWidth, int srcHeight, byte[] dstArray, int dstWidth,
                                        int dstHeight);

    private int srcWidth;
    private int srcHeight;
    private int dstWidth;
    private int dstHeight;

    private byte[] buffer = null;

    public int setSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        this.dstWidth = dstWidth;
        this.dstHeight = dstHeight;
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        // Sized for a 4:2:0 frame at 1.5 bytes per pixel, e.g. 640 by 480 gives 460800 bytes.
        // setSize must run before resize or convertToRgba, which lock on this buffer.
        buffer = new byte[dstWidth * dstHeight * 3 / 2];
        return 1;
    }

    public void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    public void convertToRgba(byte[] yuv, int width, int height, int[] rgba) {
        synchronized (buffer) {
            GPUImageNativeLibrary.YUV2RGBA2(yuv, width, height, rgba);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public byte[] resize(byte[] input) {
        synchronized (buffer) {
            nativeResizeYUV(input, srcWidth, srcHeight, buffer, dstWidth, dstHeight);
        }
        // The same buffer is returned on every call and overwritten by the next, so callers must
        // use or copy it first.
        return buffer;
    }
}
