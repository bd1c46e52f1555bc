/*
 * Saves edited photos in the background, one intent at a time, on the IntentService worker thread.
 * Each intent carries a list of EditedPhotoInfo under the "photo_list" extra. For every entry with
 * both paths set, it loads the photo from originalPath. It enlarges the photo when the target
 * width (the entry's version field) is over 1.2 times wider, then draws the watermark asset near
 * the top-right corner. The result is written as JPEG at quality 100 to editedPath, replacing any
 * existing file.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.publisher.stampdownload.StampBitmapUtil;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class PhotoSaveService extends IntentService {
    /**
     * Set in initPaint from the asset drawable's intrinsic height.
     */
    private int watermarkHeight;
    /**
     * Twelve dp converted to pixels in initPaint.
     */
    private int watermarkMargin;
    private Paint paint;
    private float textBottom;
    private Drawable watermarkDrawable;
    private int textSize;
    private int textColor;

    /**
     * Draws the source onto a new ARGB_8888 bitmap of the same size and overlays the watermark
     * asset. If the asset can't be decoded or drawing throws, the original source is returned.
     */
    private Bitmap addWatermark(Bitmap source, String thumbnailId) {
        InputStream assetsStream = null;
        Bitmap result = null;
        try {
            int w = source.getWidth();
            int h = source.getHeight();

            // Sizes follow the shorter side against a 640 px base: a 1280x960 photo gives scale
            // 1.5, a 132x24 watermark and a 27 px margin.
            float scale = Math.min(w, h) / 640f;
            int waterMaskWidth = (int) (88f * scale);
            int waterMaskHeight = (int) (16f * scale);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;

            assetsStream = TCameraApplication.getContext().getAssets()
                    .open("renren_photo_watermark.png");

            Bitmap watermarkBitmap = BitmapFactory.decodeStream(assetsStream,
                    null, options);
            // decodeStream returns null for undecodable data; result then stays null and source is
            // returned below.
            if (watermarkBitmap != null) {
                watermarkBitmap = Bitmap.createScaledBitmap(watermarkBitmap,
                        waterMaskWidth, waterMaskHeight, true);
                result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(result);

                cv.drawBitmap(source, 0, 0, null);
                // The x position puts the watermark's right edge 18*scale px in from the right
                // edge, and y uses the same margin from the top.
                cv.drawBitmap(watermarkBitmap, w
                        - (int) (18f * scale)
                        - watermarkBitmap.getWidth(),
                        (int) (18f * scale), null);

                // The scaled watermark is no longer needed once drawn onto result.
                watermarkBitmap.recycle();
            }
        } catch (Error e) {
            // Errors such as OutOfMemoryError are caught too, so a failed allocation falls back to
            // returning source.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (assetsStream != null) {
                try {
                    assetsStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (result == null) {
            result = source;
        }
        return result;
    }

    /**
     * Loads the photo, enlarges it to viewWidth when needed and watermarks it. Returns null if
     * loading or scaling throws, including a null bitmap from the loader.
     */
    private Bitmap addRenrenWatermark(String sourcePath, String thumbnailId,
            int viewWidth) {
        Bitmap src = null;
        Bitmap resultBitmap = null;
        try {
            src = StampBitmapUtil.loadThumbnail(sourcePath);
            // Example: viewWidth 1080 over a 600 px bitmap gives 1.8, so it is enlarged. Over a
            // 1000 px bitmap it gives 1.08 and the bitmap is kept as loaded. A scale below 1 never
            // shrinks it.
            float scale = viewWidth * 1.0f / src.getWidth();

            Log.i("PhotoSaveService", "addRenrenWaterMark src.width = "
                    + src.getWidth() + " photoViewWidth = " + viewWidth
                    + " scale = " + scale);
            if (scale > 1.2) {
                // Height is multiplied by the same scale to keep the aspect ratio; filtering is
                // off, so no bilinear smoothing is applied.
                src = Bitmap.createScaledBitmap(src, viewWidth, (int) (scale
                        * src.getHeight()), false);
            }
            if (src != null) {
                resultBitmap = addWatermark(src, thumbnailId);
            }
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBitmap;
    }

    public PhotoSaveService() {
        super("PhotoSaveService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("PhotoSaveService", "onHandleIntent");
        List<EditedPhotoInfo> photos = intent
                .getParcelableArrayListExtra("photo_list");

        if (photos != null) {
            Log.d("PhotoSaveService", "onHandleIntent get PhotoList");
            savePhotos(photos);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initPaint();
    }

    private void initPaint() {

        try {
            watermarkDrawable = Drawable.createFromStream(getAssets().open("renren_photo_watermark.png"), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        watermarkHeight = watermarkDrawable.getIntrinsicHeight();

        watermarkMargin = AppUtils.dpToPx(12);

        paint = new Paint();
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        // textBottom holds the font's lowest extent below the baseline, in pixels, at the paint's
        // text size.
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        textBottom = fontMetrics.bottom;
    }

    private void savePhotos(List<EditedPhotoInfo> photos) {
        Log.d("PhotoSaveService", "saveEditedPhotoWithMark 共 " + photos.size()
                + " 张");
        String photoPath;
        String savePath;
        OutputStream os = null;
        int i = 0;
        // any failure while saving stops processing the remaining photos
        try {
            for (EditedPhotoInfo photoInfo : photos) {
                photoPath = photoInfo.originalPath;
                savePath = photoInfo.editedPath;

                // Entries missing either path are skipped without advancing the counter i.
                if (TextUtils.isEmpty(photoPath) || TextUtils.isEmpty(savePath)) {
                    continue;
                }
                Log.d("PhotoSaveService", "saveEditedPhotoWithMark 第 " + (i++)
                        + " 张");
                Log.d("PhotoSaveService", "photoPath =  " + photoPath
                        + "\nsavePath = " + savePath);
                File file = new File(savePath);
                if (file.exists()) {
                    file.delete();
                }
                // The stream is opened before the bitmap is built, so when watermarking fails an
                // empty file is left at savePath.
                os = new BufferedOutputStream(new FileOutputStream(savePath),
                        8 * 1024);
                Bitmap bitmap = null;
                // A failure inside this block is logged and the loop moves on; only stream errors
                // reach the outer catch and end the loop.
                try {
                    bitmap = addRenrenWatermark(photoPath,
                            photoInfo.thumbnailPath, photoInfo.version);
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    // Each photo's bitmap is freed once compressed so full-size images don't pile
                    // up across the loop.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                // close each file once written so its buffered bytes reach the disk
                os.close();
                // Nulled so the finally block doesn't close an already closed stream.
                os = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Closes the stream left open when an exception ended the loop mid-file.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
