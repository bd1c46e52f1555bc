package com.meltavex.tcamera.android.publisher.camera;

/**
 * Extras of the photo-saved broadcast (CameraIntentKeys.saveAction): whether the save worked and
 * the saved photos as PhotoInfoModel items.
 */
public class CameraExtras {
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_PHOTO_LIST = "photo_info_list";
}
