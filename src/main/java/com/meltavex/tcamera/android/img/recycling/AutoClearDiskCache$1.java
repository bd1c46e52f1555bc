package com.meltavex.tcamera.android.img.recycling;

/**
 * Holds no members or code.
 */
class AutoClearDiskCache$1 {
}
