package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;
import android.util.Log;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * Draws a bitmap through a layer into an off-screen GL surface of the bitmap's size and reads
 * the result back (GPUImage's renderer and pixel buffer). Where no GL surface can be made, the
 * bitmap comes back unfiltered.
 */
final class OffscreenRenderer {

    private OffscreenRenderer() {
    }

    /**
     * Returns null for a null source and a mutable ARGB_8888 copy when there is no layer.
     * Otherwise it returns the filtered bitmap, or an unfiltered copy when rendering fails.
     */
    static Bitmap render(Layer layer, Bitmap source) {
        if (source == null) {
            return null;
        }
        if (layer == null) {
            return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        GPUImageRenderer renderer = new GPUImageRenderer(layer);
        // Keeps the horizontal flip and inverts only the vertical one, so the rows read back from
        // GL come out top-down.
        renderer.setRotation(Rotation.NORMAL, renderer.isFlippedHorizontally(), !renderer.isFlippedVertically());
        renderer.setScaleType(jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType.CENTER_INSIDE);
        PixelBuffer buffer = null;
        try {
            buffer = new PixelBuffer(source.getWidth(), source.getHeight());
            buffer.setRenderer(renderer);
            // False keeps the source bitmap unrecycled: the caller still owns it, and the fallback
            // copy below reads it.
            renderer.setImageBitmap(source, false);
            Bitmap result = buffer.getBitmap();
            if (result != null) {
                return result;
            }
        } catch (RuntimeException | LinkageError e) {
            Log.w("OffscreenRenderer", "no GL surface, the image stays unfiltered", e);
        } finally {
            // The layer is destroyed after every attempt, successful or not, so each render ends
            // with the chain torn down.
            layer.destroy();
            renderer.deleteImage();
            if (buffer != null) {
                // A failure while freeing the buffer is dropped so it cannot replace the result or
                // the first exception.
                try {
                    buffer.destroy();
                } catch (RuntimeException e) {
                }
            }
        }
        // Reached when getBitmap gave null or the GL setup threw.
        return source.copy(Bitmap.Config.ARGB_8888, true);
    }
}
