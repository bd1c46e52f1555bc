/*
 * Receives DownloadPool events; onStart fires on the caller's thread right after queueing.
 */
package com.meltavex.tcamera.android.utils.download;

public interface DownloadListener {
    void onStart(DownloadInfo info);

    void onProgress(DownloadInfo info, int progress, int total);

    void onComplete(DownloadInfo info);

    void onError(DownloadInfo info);
}
