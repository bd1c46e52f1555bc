/*
 * Uploads a bitmap as the renderer's texture on the GL thread and refits the geometry to it. An
 * odd-width bitmap is first drawn into a wider copy, and paddingColumns records that. For example,
 * a 101 px bitmap becomes 102 px, the copy is uploaded and recycled, and imageWidth stays 101.
 */
package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class SetImageTask implements  Runnable {
    final Bitmap bitmap;
    final FilterViewBinder renderer;
    final boolean recycleSource;

    SetImageTask(FilterViewBinder renderer, Bitmap bitmap, boolean recycle) {
        this.renderer = renderer;
        this.bitmap = bitmap;
        this.recycleSource = recycle;
    }

    public void run() {
        Bitmap bitmapToLoad=null;
        // Odd widths are padded by one transparent column
        if (bitmap.getWidth()%2 == 1) {
            bitmapToLoad = Bitmap.createBitmap(bitmap.getWidth() + 1, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapToLoad);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawBitmap(bitmap, 0, 0, null);
            renderer.paddingColumns = 1;
        } else {
            renderer.paddingColumns = 0;
        }

        // A recycled even-width source is skipped entirely, leaving the texture and sizes as they
        // were.
        if(bitmapToLoad!=null || (bitmap!=null && !bitmap.isRecycled())){
            renderer.textureId= TextureLoader.loadTexture(bitmapToLoad!=null?bitmapToLoad:bitmap, renderer.textureId,this.recycleSource);
            if(bitmapToLoad!=null){
                bitmapToLoad.recycle();
            }

            renderer.imageWidth = bitmap.getWidth();
            renderer.imageHeight = bitmap.getHeight();
            renderer.adjustImageScaling();
        }
    }
}
