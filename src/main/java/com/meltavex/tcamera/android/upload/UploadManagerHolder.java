/*
 * Holds the one shared VideoUploadManager, created when this class first loads.
 */
package com.meltavex.tcamera.android.upload;

class UploadManagerHolder {
    static VideoUploadManager instance = new VideoUploadManager();
}
