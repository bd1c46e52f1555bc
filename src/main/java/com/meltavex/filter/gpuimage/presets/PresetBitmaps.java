package com.meltavex.filter.gpuimage.presets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meltavex.filter.gpuimage.EncryptedBitmapLoader;
import com.meltavex.filter.gpuimage.FilterFactory;

/**
 * Loads the textures of the chain presets through the context that FilterFactory holds; without
 * one nothing is loaded.
 */
final class PresetBitmaps {

    private PresetBitmaps() {
    }

    static Bitmap drawable(int resId) {
        // The context is read on each call, so presets built before FilterFactory.context is set
        // get null textures.
        Context context = FilterFactory.context;
        // decodeResource also returns null when the resource can't be decoded.
        return context == null ? null : BitmapFactory.decodeResource(context.getResources(), resId);
    }

    static Bitmap asset(String path) {
        Context context = FilterFactory.context;
        return context == null ? null : EncryptedBitmapLoader.loadEncryptedBitmap(context, path);
    }
}
