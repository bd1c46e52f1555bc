/*
 * Posted long-press check for FloatTouchFaceView that forwards a long press to the view's image
 * controller.
 */
package com.meltavex.tcamera.android.publisher.photo;

public class LongPressRunnable implements Runnable {

    final FloatTouchFaceView view;

    public LongPressRunnable(FloatTouchFaceView view) {
        this.view = view;
    }

    @Override
    public void run() {
        float px = Math.abs(this.view.lastX - this.view.prevX);
        float py = Math.abs(this.view.lastY - this.view.prevY);
        // Fires when movement on either axis is at most 10; the third argument is half the bitmap
        // height.
        if (px <= 10 || py <= 10) {
            this.view.imageController.onLongPress(this.view.lastX, this.view.lastY, this.view.bitmapHeight / 2);
        }
    }
}
