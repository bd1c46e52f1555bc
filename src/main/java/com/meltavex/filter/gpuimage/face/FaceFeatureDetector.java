package com.meltavex.filter.gpuimage.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.meltavex.filter.gpuimage.BaseFilter;
import com.meltavex.filter.gpuimage.BeautyParams;
import com.meltavex.filter.gpuimage.EncryptedBitmapLoader;
import com.meltavex.filter.gpuimage.FilterMode;
import com.meltavex.filter.gpuimage.Layer;
import com.meltavex.filter.gpuimage.beauty.SimpleSmoothFilter;
import com.meltavex.filter.gpuimage.beauty.TeethEyesBrightFilter;
import com.meltavex.filter.gpuimage.presets.MultiParamFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the faces of a photo (Android's face finder: eye midpoint and eye distance, up to 5) and
 * builds the layer of a beauty tool from the beauty sliders and those faces.
 */
public class FaceFeatureDetector {

    private static final int MAX_FACES = 5;

    private final Context context;
    private int imageWidth;
    private int imageHeight;

    /**
     * The faces found by the last detect, empty when none.
     */
    public List<FaceDetector.Face> faces = new ArrayList<FaceDetector.Face>();

    public FaceFeatureDetector(Context context) {
        this.context = context;
    }

    public void detect(Bitmap bitmap) {
        // Each call builds a fresh list that replaces faces, so a null or recycled bitmap clears
        // earlier results. The image size keeps the last successful detect.
        List<FaceDetector.Face> found = new ArrayList<FaceDetector.Face>();
        if (bitmap != null && !bitmap.isRecycled()) {
            // The face finder takes RGB_565 bitmaps of even width.
            int width = bitmap.getWidth() & ~1;
            int height = bitmap.getHeight();
            if (width > 0 && height > 0) {
                Bitmap copy = Bitmap.createBitmap(bitmap, 0, 0, width, height).copy(Bitmap.Config.RGB_565, false);
                FaceDetector.Face[] result = new FaceDetector.Face[MAX_FACES];
                int count = new FaceDetector(width, height, MAX_FACES).findFaces(copy, result);
                for (int i = 0; i < count; i++) {
                    // The null check skips empty slots of the result array.
                    if (result[i] != null) {
                        found.add(result[i]);
                    }
                }
                copy.recycle();
                // The width stored is the even-rounded one, the same width the finder saw, so the
                // face coordinates are divided by a matching size.
                imageWidth = width;
                imageHeight = height;
            }
        }
        faces = found;
    }

    /**
     * The layer for one beauty tool at the slider levels of params: smoothing for the
     * dermabrasion tools (and one-key beauty), whitening, brighter eyes, and, around the first
     * face found, bigger eyes or a thinner face. The face tools give null when no face was found.
     */
    public Layer createLayer(BeautyParams params, FilterMode mode) {
        switch (mode) {
            case DERMABRASION: {
                // The slider is inverted: a dermabrasion level of 0 gives full strength (smoothing
                // level 10), and 1 gives the weakest (level 1).
                return smoothing(1.0f - params.getDermabrasionLevel());
            }
            case DERMABRASION_SIMPLIFIED: {
                return smoothing(1.0f - params.getDermabrasionSimplifiedLevel());
            }
            case BEAUTYWHITE: {
                MultiParamFilter white = new MultiParamFilter();
                // For example, a whitening value of 50 raises brightness by 0.15 and lowers
                // saturation by 0.1.
                white.setBrightness(params.getBeautyWhite() / 100.0f * 0.3f);
                white.setSaturation(-params.getBeautyWhite() / 100.0f * 0.2f);
                return white;
            }
            case EYESBEAUTY: {
                // This uses the size of the last successful detect; before any detect both values
                // are 0.
                return new TeethEyesBrightFilter(imageWidth, imageHeight);
            }
            case EYEBIGGER: {
                FaceDetector.Face face = firstFace();
                if (face == null) {
                    return null;
                }
                float[][] eyes = eyes(face);
                // The radius is half the eye distance as a fraction of the width. Eyes 100 px
                // apart in a 1000 px wide photo give 0.05.
                float radius = face.eyesDistance() / imageWidth * 0.5f;
                return new FaceWarpFilter(eyes[0], eyes[1], radius, params.getEyeBiggerLevel());
            }
            case FACELIFT: {
                FaceDetector.Face face = firstFace();
                if (face == null) {
                    return null;
                }
                PointF mid = new PointF();
                face.getMidPoint(mid);
                float distance = face.eyesDistance();
                // The two centres sit one eye distance to each side of the midpoint and one eye
                // distance below it. The negative scale draws the area in; a level of 1 gives a
                // scale of -0.1.
                float[] left = {(mid.x - distance) / imageWidth, (mid.y + distance) / imageHeight};
                float[] right = {(mid.x + distance) / imageWidth, (mid.y + distance) / imageHeight};
                float radius = distance / imageWidth;
                return new FaceWarpFilter(left, right, radius, -0.1f * params.getFaceLiftLevel());
            }
            default:
                // Other modes get a plain BaseFilter rather than null, so only the face tools can
                // return null.
                return new BaseFilter();
        }
    }

    private Layer smoothing(float strength) {
        // The clamped strength 0..1 maps to level 1..10. For example, 0.5 gives 1 + round(4.5) =
        // 6.
        int level = 1 + Math.round(Math.max(0f, Math.min(1f, strength)) * 9f);
        // A threshold of 0.02 becomes a colour distance of 0.2 in the shader.
        SimpleSmoothFilter smooth = new SimpleSmoothFilter(level, 0.02f, imageWidth, imageHeight);
        // The parameter table is decrypted again on every call.
        smooth.setParameterTable(EncryptedBitmapLoader.loadEncryptedBitmap(context, "filter/paraarray.png"));
        return smooth;
    }

    private FaceDetector.Face firstFace() {
        // faces is public and can be set to null from outside. The size checks keep the later
        // divisions by imageWidth and imageHeight off zero.
        if (faces == null || faces.isEmpty() || imageWidth == 0 || imageHeight == 0) {
            return null;
        }
        return faces.get(0);
    }

    /**
     * The two eye centres as fractions of the image: half the eye distance either side of the
     * midpoint.
     */
    private float[][] eyes(FaceDetector.Face face) {
        PointF mid = new PointF();
        face.getMidPoint(mid);
        // For example, a midpoint of (500, 400) with an eye distance of 100 in a 1000 x 800 photo
        // gives eyes at (0.45, 0.5) and (0.55, 0.5).
        float half = face.eyesDistance() / 2f;
        return new float[][]{
                {(mid.x - half) / imageWidth, mid.y / imageHeight},
                {(mid.x + half) / imageWidth, mid.y / imageHeight}};
    }
}
