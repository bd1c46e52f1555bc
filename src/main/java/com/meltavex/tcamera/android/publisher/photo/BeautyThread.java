/*
 * Runs one beauty pass off the main thread. It asks the activity's face detector for a filter
 * layer built from the current beauty type and parameters, renders the base bitmap through the GPU
 * image with that layer, and posts the result to the preview. Whatever happens, the finally block
 * clears the activity's processing flag and, on the UI thread, hides the progress bar and
 * re-enables the seek bar, so another pass can start.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.util.Log;
import android.view.View;

import com.meltavex.filter.gpuimage.Layer;

class BeautyThread extends Thread {

    final PhotoBeautyActivity activity;

    BeautyThread(PhotoBeautyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Log.d("PhotoBeautyActivity", "BeautyThread mFilterType = "
                    + this.activity.beautyType
                    + " progress = "
                    + this.activity.beautyParams
                            .getProgress(this.activity.beautyType));
            Layer result = this.activity.faceDetector.createLayer(
                    this.activity.beautyParams,
                    this.activity.beautyType);

            // A null layer leaves the preview and beautifiedBitmap unchanged, and only the finally
            // block runs.
            if (result != null) {
                
                this.activity.gpuImage.setImage(this.activity.baseBitmap);
                this.activity.gpuImage.setLayer(result);
                
                this.activity.beautifiedBitmap = this.activity.gpuImage.getResultBitmap();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read when this runnable runs on the UI thread, not when it
                        // was posted.
                        if (activity.beautifiedBitmap != null) {
                            Log.d("PhotoBeautyActivity", "BeautyThread mResultBitmap != null");

                            activity.originPreview.setImageBitmap(activity.beautifiedBitmap);
                        } else {
                            Log.e("PhotoBeautyActivity", "BeautyThread mResultBitmap == null");
                        }

                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            activity.processing.set(false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.progressBar.setVisibility(View.GONE);
                    activity.editSeekBar.setEnabled(true);
                }
            });
        }
    }
}
