/*
 * Replaces YUVConvertor's native NV21 resize with a Java nearest-pixel version and stubs out its
 * static initializer, so no native library is needed; nativeResizeYUV hands its arguments straight
 * to resizeNv21.
 */
package com.meltavex.filter.gpuimage.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native "yuv" library behind YUVConvertor, which is not in the tree: nothing
 * is loaded, and the NV21 resize is done in Java (nearest pixel).
 */
@Implements(className = "com.meltavex.filter.gpuimage.util.YUVConvertor")
public class ShadowYUVConvertor {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void nativeResizeYUV(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth, int dstHeight) {
        resizeNv21(src, srcWidth, srcHeight, dst, dstWidth, dstHeight);
    }

    static void resizeNv21(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth, int dstHeight) {
        for (int y = 0; y < dstHeight; y++) {
            // Each output pixel takes the source pixel at the scaled position, rounded down by
            // integer division: shrinking 640 wide to 320, output x=10 reads source x=20.
            int sy = y * srcHeight / dstHeight;
            for (int x = 0; x < dstWidth; x++) {
                dst[y * dstWidth + x] = src[sy * srcWidth + x * srcWidth / dstWidth];
            }
        }
        int srcFrame = srcWidth * srcHeight;
        int dstFrame = dstWidth * dstHeight;
        // The chroma plane is half size in both directions; the V and U bytes of a pair are copied
        // together so they stay matched, and dst must hold dstWidth*dstHeight*3/2 bytes.
        for (int y = 0; y < dstHeight / 2; y++) {
            int sy = y * (srcHeight / 2) / (dstHeight / 2);
            for (int x = 0; x < dstWidth / 2; x++) {
                int sx = x * (srcWidth / 2) / (dstWidth / 2);
                dst[dstFrame + y * dstWidth + x * 2] = src[srcFrame + sy * srcWidth + sx * 2];
                dst[dstFrame + y * dstWidth + x * 2 + 1] = src[srcFrame + sy * srcWidth + sx * 2 + 1];
            }
        }
    }
}
