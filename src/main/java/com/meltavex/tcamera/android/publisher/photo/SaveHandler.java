/*
 * Finishes a save on the handler's thread once SaveThread posts the rendered bitmap. It writes the
 * bitmap to savePath, updates the activity's loading state and counter, and then either hands off
 * the path or reports failure.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.gallery.ImageCompressor;
import com.meltavex.tcamera.android.utils.AppUtils;

class SaveHandler extends Handler{
    /**
     * Set by SaveThread before it sends the message, because it is read here.
     */
    public String savePath;
    final PhotoEditActivity activity;

    SaveHandler(PhotoEditActivity context) {
        this.activity = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bitmap bitmap = (Bitmap) msg.obj;
        // The bitmap is recycled right after it is written, so it is unusable once this returns.
        boolean success = activity.saveBitmap(bitmap, savePath);
        activity.isLoading = false;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        activity.savingCount--;

        if (success) {
            // Copies EXIF data from the source photo into the newly written file.
            ImageCompressor.copyExifAttributes(activity.currentPhotoPath, savePath);

            activity.onLastEditDone(this.savePath);
        } else {
            //保存失败
            activity.progressDialog.dismiss();
            AppUtils.showToast(activity.getResources().getString(R.string.voice_photo_save_fail), false);
        }
    }
}
