/*
 * Handles one downscaled preview frame on the GL thread. It converts the frame to RGBA in the
 * renderer's shared rgbaBuffer and runs the face detector on it. The detector's results go to
 * StickerFilter's static state for the current filter. The pixels are then uploaded as the
 * renderer's texture and the camera's original buffer is returned. The task does nothing while the
 * renderer is disabled, and it refits the geometry whenever the frame width differs from
 * imageWidth.
 */
package com.meltavex.filter.gpuimage;

import android.hardware.Camera;
import android.util.Log;

class PreviewFrameTask implements Runnable {
    final byte[] yuvData;
    final Camera.Size previewSize;
    final Camera camera;
    final byte[] rawData;
    final FilterViewBinder renderer;

    PreviewFrameTask(FilterViewBinder renderer, byte[] yuvData, Camera.Size previewSize, Camera camera, final byte[] rawData) {
        this.renderer = renderer;
        this.yuvData = yuvData;
        this.previewSize = previewSize;
        this.camera = camera;
        this.rawData = rawData;
    }

    public void run() {
        if (!this.renderer.enabled) {
            return;
        }


        long s0= System.currentTimeMillis();
        this.renderer.frameProcessor.videoFrame = FilterViewBinder.frameCount;
        this.renderer.yuvConverter.convertToRgba(this.yuvData,
                this.previewSize.width, this.previewSize.height, this.renderer.rgbaBuffer.array());
        Log.d("show","YUVtoRBGA:"+(System.currentTimeMillis()-s0)+"ms");

        long s1= System.currentTimeMillis();
        Log.i("show", " previewSize.width = " + previewSize.width + " , previewSize.height = " + previewSize.height);
        this.renderer.frameProcessor.processFrame( this.renderer.rgbaBuffer.array(),previewSize.width,previewSize.height);

        // StickerFilter gets the detector and screen size before applySticker receives this
        // frame's rectangles, scores and landmarks.
        StickerFilter.setFaceDetector(this.renderer.frameProcessor);
        StickerFilter.setScreenSize(previewSize.width,previewSize.height);
        StickerFilter.applySticker( this.renderer.filter ,this.renderer.frameProcessor.getLastRects(),
                this.renderer.frameProcessor.getScores(),this.renderer.frameProcessor.getLastLandmarks(),
                (int)this.renderer.frameProcessor.getFrameCount(),false);
        Log.d("show","useJNI:"+(System.currentTimeMillis()-s1)+"ms");


        long s2= System.currentTimeMillis();
        // The current id goes in and the returned id is stored back, so the next frame passes
        // along the id this one got.
        this.renderer.textureId = TextureLoader.loadTexture(this.renderer.rgbaBuffer, previewSize,this.renderer.textureId);
        Log.d("show","loadTexture:"+(System.currentTimeMillis()-s2)+"ms");
        long s3= System.currentTimeMillis();
        // The full-size raw buffer goes back to the camera only after its downscaled copy has been
        // converted and uploaded.
        this.camera.addCallbackBuffer(this.rawData);
        Log.d("show","addCallbackBuffer:"+(System.currentTimeMillis()-s3)+"ms");
        if (this.renderer.imageWidth != this.previewSize.width) {
            long s4= System.currentTimeMillis();
			this.renderer.imageWidth = previewSize.width;
            this.renderer.imageHeight = previewSize.height;
			this.renderer.adjustImageScaling();
            Log.d("show","adjustImageScaling:"+(System.currentTimeMillis()-s4)+"ms");
        }


        if(this.renderer.faceRectSetter!=null){
            long s5=System.currentTimeMillis();
            // faceRectSetter is optional; when set, it gets the same rectangles that were passed
            // to applySticker.
            this.renderer.faceRectSetter.onResult(this.renderer.frameProcessor.getLastRects());
            Log.d("show","mISetFaceRect.setFaceRect():"+(System.currentTimeMillis()-s5)+"ms");
        }

    }
}
