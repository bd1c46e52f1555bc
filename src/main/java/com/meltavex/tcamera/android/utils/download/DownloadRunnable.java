/*
 * Downloads one DownloadInfo through UploadManager into filePath plus ".tmp", then moves that file
 * onto filePath and notifies the listener. Success and failure both remove this runnable from
 * DownloadPool's list. Setting running to false stops the transfer through shouldContinue.
 */
package com.meltavex.tcamera.android.utils.download;

import com.meltavex.net.UploadCallback;
import com.meltavex.net.UploadListener;
import com.meltavex.net.http.UploadManager;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.io.File;

public class DownloadRunnable implements Runnable {

    public DownloadInfo info;
    DownloadListener listener;
    /**
     * Holds the last current value passed to onProgress.
     */
    public int progress;
    /**
     * Lets the anonymous callbacks pass this runnable to removeTask; inside them, this would refer
     * to the callback.
     */
    DownloadRunnable self = this;
    public boolean running = true;
    private boolean resumable;
    private UploadCallback fileCallback;
    private UploadListener cancelCallback;

    public DownloadRunnable(DownloadInfo info, DownloadListener listener, boolean resumable) {
        super();
        this.info = info;
        this.listener = listener;
        this.resumable = resumable;
        initCallbacks();
    }
    
    private void initCallbacks() {
        fileCallback = new UploadCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onProgress(int current, int total) {
                progress = (int) current;
                if (listener != null) {
                    listener.onProgress(info, current, total);
                }
            }

            public void onSuccess(File file) {
                // The move, with overwrite true, and the tmp delete run before the null check, so
                // even a null result moves the temporary file; only a non-null file reaches
                // onComplete.
                AppUtils.moveFile(info.filePath + ".tmp", info.filePath, true);
                AppUtils.deleteFile(new File(info.filePath + ".tmp"));
                if (file == null) {
                    DownloadPool.getInstance().removeTask(self);
                    return;
                }
                if (listener != null) {
                    listener.onComplete(info);
                }
                DownloadPool.getInstance().removeTask(self);
            }

            public void onFailure(Throwable arg0, File arg1) {
                super.onFailure(arg0, arg1);
                if (listener != null) {
                    listener.onError(info);
                }
                DownloadPool.getInstance().removeTask(self);
            }

			// The Object overloads cast their argument and delegate to the File versions.
			@Override
			public void onSuccess(Object state) {
				onSuccess((File)state);
			}
			@Override
			public void onFailure(Throwable arg0, Object arg1) {
				onFailure(arg0, (File)arg1);
			}
        };

        cancelCallback = new UploadListener() {
            @Override
            public boolean shouldContinue() {
                return running;
            }
        };

    }

    @Override
    public void run() {
        UploadManager.download(info.url, info.filePath + ".tmp", fileCallback, cancelCallback, true);
    }

}
