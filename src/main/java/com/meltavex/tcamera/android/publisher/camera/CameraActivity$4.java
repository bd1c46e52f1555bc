package com.meltavex.tcamera.android.publisher.camera;

import android.view.View;

/**
 * Opens the sticker panel and hides the shutter controls. It restores the previous selection when
 * there is one.
 */
class CameraActivity$4 implements Runnable {
    final CameraActivity activity;

    CameraActivity$4(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.stampGroupLayout.setVisibility(View.VISIBLE);
        this.activity.stampGroupListView.setVisibility(View.VISIBLE);
        this.activity.stampChildListView.setVisibility(View.VISIBLE);
        this.activity.setTakePictureLayoutVisibility(View.GONE);
        if (this.activity.chirdInfos != null) {
            // A negative selectedIndex skips scrolling but is still passed to the adapter, which
            // clears the highlight.
            if (this.activity.selectedIndex >= 0) {
                this.activity.stampChildListView.setSelection(this.activity.selectedIndex);
            }

            this.activity.stampChildAdapter.setSelectedIndex(this.activity.selectedIndex);
            this.activity.stampChildAdapter.setItems(this.activity.chirdInfos);
        }

    }
}
