/*
 * A sized bitmap drawable that weakly remembers the LoadImageTask for its view, so the task can be
 * found from the drawable without keeping it alive.
 */
package com.meltavex.tcamera.android.gallery;

import android.graphics.Bitmap;

import com.meltavex.tcamera.android.img.recycling.drawable.SizedBitmapDrawable;

import java.lang.ref.WeakReference;

class WeakTaskDrawable extends SizedBitmapDrawable {
    private final WeakReference taskRef;

    public WeakTaskDrawable(Bitmap bitmap, float cornerRadius, int borderWidth, int borderColor, LoadImageTask task) {
        super(bitmap, cornerRadius, borderWidth, borderColor);
        taskRef = new WeakReference(task);
    }

    public LoadImageTask getTask() {
        // Returns null once the task has been garbage collected.
        return (LoadImageTask) taskRef.get();
    }
}
