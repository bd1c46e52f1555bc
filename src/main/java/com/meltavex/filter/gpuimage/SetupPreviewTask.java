/*
 * Connects a camera to the renderer on the GL thread, but only while it is enabled. A new GL
 * texture name backs a SurfaceTexture that receives the preview. The renderer is registered for
 * onPreviewFrame callbacks, and the preview is started. Any exception is printed and the task
 * simply ends.
 */
package com.meltavex.filter.gpuimage;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;

import java.io.IOException;

class SetupPreviewTask implements Runnable {
    final FilterViewBinder renderer;
    final Camera camera;

    SetupPreviewTask(FilterViewBinder renderer, Camera camera) {
        this.renderer = renderer;
        this.camera = camera;
    }

    public void run() {
        if(renderer.enabled) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            this.renderer.surfaceTexture = new SurfaceTexture( textures[0]) ;
            try {
                this.camera.setPreviewTexture(this.renderer.surfaceTexture);
                this.camera.setPreviewCallback(this.renderer);
                this.camera.startPreview();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
