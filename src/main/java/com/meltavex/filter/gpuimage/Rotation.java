/*
 * Quarter-turn steps; OffscreenRenderer uses GPUImage's own Rotation instead of this enum.
 */
package com.meltavex.filter.gpuimage;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
