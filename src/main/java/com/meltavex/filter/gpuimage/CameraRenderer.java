package com.meltavex.filter.gpuimage;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.meltavex.filter.gpuimage.callback.ResultCallback;
import com.meltavex.filter.gpuimage.util.FaceDetector;

/**
 * The live camera preview: a FilterViewBinder drawing the camera frames through the current
 * layer on the preview's GL surface, with its face detector.
 */
public class CameraRenderer {
    private final Context context;
    private final FaceDetector faceDetector;
    private final FilterViewBinder binder;
    private GLSurfaceView view;

    public CameraRenderer(Context context) {
        this.context = context;
        this.faceDetector = new FaceDetector(context);
        this.faceDetector.init();
        // Draws through a plain pass-through filter until setFilter is called.
        this.binder = new FilterViewBinder(new BaseFilter());
        this.binder.setFrameProcessor(faceDetector);
        // These are static calls, so every StickerFilter uses the context and detector of the
        // CameraRenderer created last.
        StickerFilter.setContext(context);
        StickerFilter.setFaceDetector(faceDetector);
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        this.view = view;
        // GLSurfaceView needs the client version before setRenderer, and the render mode only
        // after it.
        view.setEGLContextClientVersion(2);
        view.setRenderer(binder);
        view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    public FaceDetector getFaceDetector() {
        return faceDetector;
    }

    public void setFilter(Layer filter) {
        binder.setFilter(filter);
    }

    /**
     * Stops drawing frames and drops the queued ones until rendering is enabled again.
     */
    public void pauseRendering() {
        binder.setEnabled(false);
    }

    /**
     * Holds the last frame while the camera switches, and lets frames through again after.
     */
    public void setSwitchingCamera(boolean switching) {
        binder.setFrameHold(switching);
    }

    public void setResultCallback(ResultCallback callback) {
        binder.setFaceRectSetter(callback);
    }

    /**
     * Starts the camera's preview into the renderer, turned by the display orientation (0, 90,
     * 180 or 270 degrees) and flipped as asked.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        Rotation rotation = Rotation.NORMAL;
        // Any other value, such as a negative angle, falls back to NORMAL.
        switch (degrees) {
            case 90:
                rotation = Rotation.ROTATION_90;
                break;
            case 180:
                rotation = Rotation.ROTATION_180;
                break;
            case 270:
                rotation = Rotation.ROTATION_270;
                break;
            default:
                break;
        }
        binder.setRotation(rotation, flipHorizontal, flipVertical);
        binder.setUpPreview(camera);
    }

    public void setRenderingEnabled(boolean enabled) {
        binder.setEnabled(enabled);
        // Enabling also releases any frame hold, so a hold left on by a camera switch cannot
        // freeze the preview. Disabling leaves the hold as it is.
        if (enabled) {
            binder.setFrameHold(false);
        }
    }
}
