/*
 * OffscreenRenderer passes GPUImage's own scale type, not this enum's constant.
 */
package com.meltavex.filter.gpuimage;

public enum ScaleType {
    CENTER_CROP
}
