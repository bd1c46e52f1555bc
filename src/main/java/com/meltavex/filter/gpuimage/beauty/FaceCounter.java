package com.meltavex.filter.gpuimage.beauty;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;

/**
 * Counts the faces in a photo (Android's face finder, up to 10) and sets the colour mapping
 * level that the FACE chain reads: the darker the photo, the higher the level (0 for an average
 * brightness of 128 or more, up to 50 for a black photo).
 */
public class FaceCounter {

    /**
     * This is static and overwritten by every count call, even when no face is found. It holds the
     * level of the photo counted last.
     */
    public static int mappingLevel = 0;

    private static final int MAX_FACES = 10;

    public int count(Bitmap bitmap) {
        // The level is set before the size check, so even a bitmap too small to search still
        // updates it.
        mappingLevel = levelFor(averageBrightness(bitmap));
        // The face finder takes RGB_565 bitmaps of even width.
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight();
        // A bitmap 1 pixel wide rounds down to width 0 and reports no faces.
        if (width <= 0 || height <= 0) {
            return 0;
        }
        Bitmap copy = Bitmap.createBitmap(bitmap, 0, 0, width, height).copy(Bitmap.Config.RGB_565, false);
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        int found = new FaceDetector(width, height, MAX_FACES).findFaces(copy, faces);
        // The RGB_565 copy is freed at once; only the number found is kept.
        copy.recycle();
        return found;
    }

    static int levelFor(float brightness) {
        if (brightness >= 128f) {
            return 0;
        }
        // For example, brightness 64 gives 64 / 128 * 50 = 25, and brightness 0 gives 50.
        return Math.round((128f - brightness) / 128f * 50f);
    }

    /**
     * The mean luminance (0..255) over a grid of at most 32 x 32 samples.
     */
    static float averageBrightness(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == 0 || h == 0) {
            return 0f;
        }
        // For example, a 1000 x 500 photo samples every 31st column and 15th row, about 33 x 34
        // points. A side under 32 pixels is sampled at every pixel.
        int stepX = Math.max(1, w / 32);
        int stepY = Math.max(1, h / 32);
        double sum = 0;
        int n = 0;
        for (int y = 0; y < h; y += stepY) {
            for (int x = 0; x < w; x += stepX) {
                int c = bitmap.getPixel(x, y);
                sum += 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
                n++;
            }
        }
        return (float) (sum / n);
    }
}
