package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.nio.IntBuffer;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * Uploads pixels into a GL texture. An old texture id of -1 makes a new texture; otherwise the
 * old one is refilled.
 */
public class TextureLoader {

    /**
     * The camera size supplies the width and height, and the buffer is uploaded as is.
     */
    public static int loadTexture(IntBuffer data, Camera.Size size, int oldTextureId) {
        return OpenGlUtils.loadTexture(data, size.width, size.height, oldTextureId);
    }

    /**
     * True recycles the bitmap after upload, so callers that still use the bitmap must pass false.
     */
    public static int loadTexture(Bitmap bitmap, int oldTextureId, boolean recycle) {
        return OpenGlUtils.loadTexture(bitmap, oldTextureId, recycle);
    }
}
