package com.meltavex.tcamera.android.publisher.photo;

import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;

import java.util.ArrayList;

/**
 * Receives the photo list returned for request code 10012.
 */
public interface ListResultCallback {
    void onPhotoListResult(ArrayList<PhotoInfoModel> photoList);
}
