/*
 * Passes texture coordinate tables through to the GPUImage library's TextureRotationUtil, matching
 * this package's Rotation to the library's by constant name.
 */
package com.meltavex.filter.gpuimage.util;

import com.meltavex.filter.gpuimage.Rotation;

/**
 * Texture coordinate tables for the four rotations, with optional flips.
 */
public class TextureRotationUtil {

    public static final float[] TEXTURE_NO_ROTATION =
            jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil.TEXTURE_NO_ROTATION;

    private TextureRotationUtil() {
    }

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // Rotation.valueOf throws IllegalArgumentException if a constant name of this package's
        // Rotation has no match in the library's enum.
        return jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil.getRotation(
                jp.co.cyberagent.android.gpuimage.util.Rotation.valueOf(rotation.name()),
                flipHorizontal, flipVertical);
    }
}
