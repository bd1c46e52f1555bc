package com.meltavex.filter.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

/**
 * The renderer of GPUImageView: draws the image through the layer on the view's GL surface
 * (GPUImage's renderer), redrawing when the image, the layer or the size changes.
 */
public class ImageRenderer {
    private final Context context;
    private final Renderer renderer;
    private GLSurfaceView view;
    private String vendor = "";

    public ImageRenderer(Context context) {
        this.context = context;
        // Starts with a plain Layer, so an image shows unchanged before any filter is set.
        this.renderer = new Renderer(new Layer());
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        this.view = view;
        // GLSurfaceView needs the client version before setRenderer and setRenderer before
        // setRenderMode.
        view.setEGLContextClientVersion(2);
        view.setRenderer(renderer);
        // Frames are drawn only on request, so each change below calls requestRender.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        view.requestRender();
    }

    /**
     * The GL vendor of the surface, empty until the surface exists.
     */
    public String getVender() {
        return vendor;
    }

    public void setFilter(Layer filter) {
        // Null becomes a pass-through layer, so the renderer never holds null.
        renderer.setFilter(filter != null ? filter : new Layer());
        requestRender();
    }

    public void setImage(Bitmap bitmap) {
        // A null bitmap, as from a failed decode, is ignored and the current image stays.
        if (bitmap != null) {
            // False keeps GPUImage from recycling the bitmap, so the caller may still use it.
            renderer.setImageBitmap(bitmap, false);
            requestRender();
        }
    }

    public void setImage(Uri uri) {
        try {
            // Any failure to open or decode is printed and the image left as it was.
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (in != null) {
                in.close();
            }
            setImage(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImage(File file) {
        setImage(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }

    /**
     * The view changes its size for the new ratio; the next frame is drawn at that size.
     */
    public void onRatioChanged() {
        requestRender();
    }

    private void requestRender() {
        if (view != null) {
            view.requestRender();
        }
    }

    private class Renderer extends GPUImageRenderer {
        Renderer(Layer filter) {
            super(filter);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            super.onSurfaceCreated(gl, config);
            String name = GLES20.glGetString(GLES20.GL_VENDOR);
            // glGetString can return null, so vendor stays a non-null string.
            vendor = name != null ? name : "";
        }
    }
}
