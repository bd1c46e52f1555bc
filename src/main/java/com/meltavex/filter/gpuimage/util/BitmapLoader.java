/*
 * Decodes a bitmap from assets/filter/ looked up as a classpath resource, returning null when the
 * stream throws or cannot be decoded.
 */
package com.meltavex.filter.gpuimage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapLoader {
    public static Bitmap loadAssetBitmap(Context context, String path) {
        Bitmap bitmap  = null;
        try {
            // The leading slash makes the path absolute on the classpath of the context's class,
            // not an AssetManager lookup.
            InputStream iS = context.getClass().getResourceAsStream("/" + "assets/filter/" + path);
            bitmap = BitmapFactory.decodeStream(iS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
