package com.meltavex.tcamera.android.publisher.photo;

/**
 * Callbacks from PhotoEditSaveTask, always delivered on the main thread.
 */
public interface PhotoSaveListener {

    /**
     * photoIndex is passed through unchanged from the edited photo info.
     */
    public void onSaveSucceeded(String originPath, String filePath, int photoIndex);

    public void onSaveFailed();
}
