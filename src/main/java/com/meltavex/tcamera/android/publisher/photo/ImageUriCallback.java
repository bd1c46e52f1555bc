package com.meltavex.tcamera.android.publisher.photo;

import android.net.Uri;

/**
 * Receives the uri of the image picked and cropped through PhotoPickerLauncher.
 */
public interface ImageUriCallback {
    /**
     * AvatarPickCallback treats the uri as a file path through getPath().
     */
    void onImageSelected(Uri uri);
}
