/*
 * Factory overloads that instantiate a filter class through its no-argument constructor and cast
 * it to the base type the overload expects. Each overload then attaches the mixture percent or
 * fold step, plus bitmaps decoded either from an app resource id or from named assets via
 * EncryptedBitmapLoader. Every overload returns null instead of throwing when any Exception
 * occurs, including a class of the wrong type. The overloads taking only a resource id, or only
 * one to five asset names, also return null after an OutOfMemoryError; the others let that error
 * reach the caller.
 */
package com.meltavex.filter.gpuimage.presets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.meltavex.filter.gpuimage.BaseFilter;
import com.meltavex.filter.gpuimage.BitmapMixtureFilter;
import com.meltavex.filter.gpuimage.EncryptedBitmapLoader;
import com.meltavex.filter.gpuimage.FallbackTwoInputFilter;
import com.meltavex.filter.gpuimage.FiveInputFilter;
import com.meltavex.filter.gpuimage.FoldStepFilter;
import com.meltavex.filter.gpuimage.FourInputFilter;
import com.meltavex.filter.gpuimage.GradientMapFilter;
import com.meltavex.filter.gpuimage.MixtureFilter;
import com.meltavex.filter.gpuimage.SixInputFilter;
import com.meltavex.filter.gpuimage.ThreeInputFilter;
import com.meltavex.filter.gpuimage.TwoInputFilter;

/**
 * Creates filters by reflection and loads their textures; returns null when creation fails.
 */
public class FilterLoader {

    /**
     * The class must extend GradientMapFilter, or the cast throws and null is returned. The
     * texture is decoded straight from the resource id.
     */
    public static BaseFilter create(Context context, Class filter, int textureID, float mixturePercent) {
        BaseFilter baseFilter = null;
        try {
            baseFilter = (GradientMapFilter)filter.newInstance();
            ((GradientMapFilter) baseFilter).setMixturePercent(mixturePercent);
            ((GradientMapFilter) baseFilter).setBitmap(BitmapFactory.decodeResource(context.getResources(), textureID));
        }  catch (Exception e) {
            // Covers reflection failures, such as a missing public no-argument constructor, as
            // well as exceptions from the setters.
            e.printStackTrace();
            baseFilter = null;
        }
        return baseFilter;
    }

    /**
     * An int literal as the fourth argument picks this fold-step overload rather than the mixture
     * one below; for example, create(ctx, cls, name, 1) lands here while create(ctx, cls, name,
     * 1f) does not.
     */
    public static BaseFilter create(Context context, Class filter, String asset, int foldStep) {
        FoldStepFilter baseFilter = null;
        try {
            baseFilter = (FoldStepFilter) filter.newInstance();
            baseFilter.setFoldStep(foldStep);
            baseFilter.setBitmap(EncryptedBitmapLoader.loadEncryptedBitmap(context, asset));
        }  catch (Exception e) {
            e.printStackTrace();
            baseFilter = null;
        }
        return baseFilter;
    }

    /**
     * Asset-based counterpart of the resource-id createBlend for MixtureFilter classes.
     */
    public static BaseFilter create(Context context, Class filter, String asset, float mixturePercent) {
        MixtureFilter baseFilter = null;
        try {
            baseFilter = (MixtureFilter) filter.newInstance();
            baseFilter.setMixturePercent(mixturePercent);
            baseFilter.setBitmap(EncryptedBitmapLoader.loadEncryptedBitmap(context, asset));
        }  catch (Exception e) {
            e.printStackTrace();
            baseFilter = null;
        }
        return baseFilter;
    }

    /**
     * On OutOfMemoryError the error is logged, a collection is requested and null is returned, so
     * callers must check for null rather than catch the error.
     */
    public static BaseFilter create(Context context, Class filter, int textureID) {
        TwoInputFilter baseFilter = null;
        try {
            baseFilter = (TwoInputFilter) filter.newInstance();
            baseFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), textureID));
        }  catch (Exception e) {
            e.printStackTrace();
            baseFilter = null;
        } catch (OutOfMemoryError e) {
            Log.d("Dana", "Apply has OutOfMemory.");
            e.printStackTrace();
            // System.gc is only a request, and the reference to the partly built filter is dropped
            // so it can be collected.
            System.gc();
            baseFilter = null;
        }
        return baseFilter;
    }

    /**
     * Attaches the caller's bitmap as given instead of decoding one.
     */
    public static BaseFilter create(Context context, Class filter, Bitmap btm, float mixturePercent) {
        BitmapMixtureFilter baseFilter = null;
        try {
            baseFilter = (BitmapMixtureFilter) filter.newInstance();
            baseFilter.setMixturePercent(mixturePercent);
            baseFilter.setBitmap(btm);
        }  catch (Exception e) {
            e.printStackTrace();
            baseFilter = null;
        }
        return baseFilter;
    }

    /**
     * Asset counterpart of the resource-id overload, with the same OutOfMemoryError handling.
     */
    public static BaseFilter create(Context context, Class filter, String asset) {
        TwoInputFilter baseFilter = null;
        try {
            baseFilter = (TwoInputFilter) filter.newInstance();
            baseFilter.setBitmap(EncryptedBitmapLoader.loadEncryptedBitmap(context, asset));
        }  catch (Exception e) {
            e.printStackTrace();
            baseFilter = null;
        } catch (OutOfMemoryError e) {
            Log.d("Dana", "Apply has OutOfMemory.");
            e.printStackTrace();
            System.gc();
            baseFilter = null;
        }
        return baseFilter;
    }

    /**
     * Both assets are decoded, left to right, before setBitmaps is called. An exception or
     * OutOfMemoryError while decoding either one means setBitmaps never runs and null is returned.
     */
    public static BaseFilter create(Context context, Class filter, String asset, String asset2) {
        ThreeInputFilter baseFilter = null;
        try {
            baseFilter = (ThreeInputFilter) filter.newInstance();
            baseFilter.setBitmaps(EncryptedBitmapLoader.loadEncryptedBitmap(context, asset), EncryptedBitmapLoader.loadEncryptedBitmap(context, asset2));
        }  catch (Exception e) {
            e.printStackTrace();
            baseFilter = null;
        } catch (OutOfMemoryError e) {
            Log.d("Lenn", "Apply has OutOfMemory.");
            e.printStackTrace();
            System.gc();
            baseFilter = null;
        }
        return baseFilter;
    }

    /**
     * The three decoded assets are passed to setBitmaps in argument order.
     */
    public static BaseFilter create(Context context, Class filter, String asset, String asset2, String asset3) {
        FourInputFilter baseFilter = null;
        try {
            baseFilter = (FourInputFilter) filter.newInstance();
            baseFilter.setBitmaps(EncryptedBitmapLoader.loadEncryptedBitmap(context, asset),
                    EncryptedBitmapLoader.loadEncryptedBitmap(context, asset2),
                    EncryptedBitmapLoader.loadEncryptedBitmap(context, asset3));
        }  catch (Exception e) {
            e.printStackTrace();
            baseFilter = null;
        } catch (OutOfMemoryError e) {
            Log.d("Lenn", "Apply has OutOfMemory.");
            e.printStackTrace();
            System.gc();
            baseFilter = null;
        }
        return baseFilter;
    }

    /**
     * Same pattern with four assets for a five-input filter.
     */
    public static BaseFilter create(Context context, Class filter, String asset,
                                          String asset2, String asset3, String asset4) {
        FiveInputFilter baseFilter = null;
        try {
            baseFilter = (FiveInputFilter) filter.newInstance();
            baseFilter.setBitmaps(EncryptedBitmapLoader.loadEncryptedBitmap(context, asset),
                    EncryptedBitmapLoader.loadEncryptedBitmap(context, asset2),
                    EncryptedBitmapLoader.loadEncryptedBitmap(context, asset3),
                    EncryptedBitmapLoader.loadEncryptedBitmap(context, asset4));
        }  catch (Exception e) {
            e.printStackTrace();
            baseFilter = null;
        } catch (OutOfMemoryError e) {
            Log.d("Lenn", "Apply has OutOfMemory.");
            e.printStackTrace();
            System.gc();
            baseFilter = null;
        }

        return baseFilter;
    }

    /**
     * Same pattern with five assets for a six-input filter.
     */
    public static BaseFilter create(Context context, Class filter, String asset,
                                          String asset2, String asset3, String asset4, String asset5) {
        SixInputFilter baseFilter = null;
        try {
            baseFilter = (SixInputFilter) filter.newInstance();
            baseFilter.setBitmaps(EncryptedBitmapLoader.loadEncryptedBitmap(context, asset),
                    EncryptedBitmapLoader.loadEncryptedBitmap(context, asset2),
                    EncryptedBitmapLoader.loadEncryptedBitmap(context, asset3),
                    EncryptedBitmapLoader.loadEncryptedBitmap(context, asset4),
                    EncryptedBitmapLoader.loadEncryptedBitmap(context, asset5));
        }  catch (Exception e) {
            e.printStackTrace();
            baseFilter = null;
        } catch (OutOfMemoryError e) {
            Log.d("Lenn", "Apply has OutOfMemory.");
            e.printStackTrace();
            System.gc();
            baseFilter = null;
        }
        return baseFilter;
    }

    /**
     * A fallback path for MixtureFilter classes using a resource texture. Unlike create,
     * OutOfMemoryError is not caught here.
     */
    public static BaseFilter createBlend(Context context, Class filter, int textureID, float mixturePercent) {
        // Resource-id counterpart of the asset-based mixture create.
        MixtureFilter baseFilter = null;
        try {
            baseFilter = (MixtureFilter) filter.newInstance();
            baseFilter.setMixturePercent(mixturePercent);
            baseFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), textureID));
        }  catch (Exception e) {
            e.printStackTrace();
            baseFilter = null;
        }
        return baseFilter;
    }

    /**
     * The cast requires FallbackTwoInputFilter, so a class that is only a TwoInputFilter fails and
     * null is returned. The instance is then used through the TwoInputFilter type.
     */
    public static BaseFilter createBlend(Context context, Class filter, String asset) {
        TwoInputFilter baseFilter = null;
        try {
            baseFilter = (FallbackTwoInputFilter) filter.newInstance();
            baseFilter.setBitmap(EncryptedBitmapLoader.loadEncryptedBitmap(context, asset));
        }  catch (Exception e) {
            e.printStackTrace();
            baseFilter = null;
        }
        return baseFilter;
    }

    /**
     * Asset counterpart of the resource-id GradientMapFilter create; here too any Exception yields
     * null.
     */
    public static BaseFilter createBlend(Context context, Class filter, String asset, float mixturePercent) {
        BaseFilter baseFilter = null;
        try {
            baseFilter = (GradientMapFilter)filter.newInstance();
            ((GradientMapFilter) baseFilter).setMixturePercent(mixturePercent);
            ((GradientMapFilter) baseFilter).setBitmap(EncryptedBitmapLoader.loadEncryptedBitmap(context, asset));
        }  catch (Exception e) {
            e.printStackTrace();
            baseFilter = null;
        }
        return baseFilter;
    }
}
