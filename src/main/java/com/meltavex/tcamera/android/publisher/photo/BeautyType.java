/*
 * Lists the three face adjustments a beauty pass can apply.
 */
package com.meltavex.tcamera.android.publisher.photo;

public enum BeautyType {
    FaceSlimming,
    EyeBlowUp,
    EyeBright
}
