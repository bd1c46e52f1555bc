package com.meltavex.tcamera.android.publisher.photo;

import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;

import java.util.ArrayList;

/**
 * Receives the photos picked in the gallery through PhotoPickerLauncher, or the cancel.
 */
public interface PhotoPageBundleRequest {
    /**
     * Implementations may take a raw ArrayList, and the override still matches through erasure.
     */
    void onPhotosSelected(ArrayList<PhotoInfoModel> photoList);

    void onCancel();
}
