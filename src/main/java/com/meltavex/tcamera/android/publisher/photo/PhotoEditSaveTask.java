/*
 * Renders one edited photo on a worker thread and writes it to info.editedPath as a JPEG. It loads
 * a thumbnail of info.originalPath and runs it through PhotoFilterProcessor when a filter is
 * chosen. It then copies the result onto a new canvas and draws each stamp under its matrix,
 * adding centred text for DIY stamps. Each stage replaces the previous bitmap and recycles it once
 * a new one exists. The result is compressed at quality 100, EXIF data is copied from the
 * original, and the listener hears success or failure through a post to the main handler.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.filter.gpuimage.FilterMode;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.gallery.ImageCompressor;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampUtils;
import com.meltavex.tcamera.android.publisher.stampdownload.StampBitmapUtil;
import com.meltavex.tcamera.android.publisher.stampdownload.StampImageSaver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoEditSaveTask implements Runnable {

    EditedPhotoInfo info;
    PhotoSaveListener listener;
    /**
     * Passed straight to the filter processor together with the filter mode.
     */
    boolean mirrorX = false;
    boolean mirrorY = false;

    public PhotoEditSaveTask(EditedPhotoInfo info, PhotoSaveListener listener, boolean mirrorX, boolean mirrorY) {
        super();
        this.info = info;
        this.listener = listener;
        this.mirrorX = mirrorX;
        this.mirrorY = mirrorY;
    }

    /**
     * Posting to the main handler keeps listener callbacks on the main thread, even though run
     * executes on another thread.
     */
    private void notifySuccess() {
        if (listener != null) {
            TCameraApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onSaveSucceeded(info.originalPath, info.editedPath, info.index);
                }
            });
        }
    }

    private void notifyFailure() {
        if (listener != null) {
            TCameraApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onSaveFailed();
                }
            });
        }
    }

    @Override
    public void run() {
        Log.d("PhotoEditSaveTask","PhotoEditSaveTask run start");
        Bitmap originBitmap = null;
        Bitmap filterBitmap = null;
        Bitmap resultBitmap = null;
        OutputStream output = null;

        try {

            File saveFile = new File(info.editedPath);
            // Any earlier file at the target path is removed before rendering starts.
            if (saveFile.exists()) {
                Log.i("PhotoEditSaveTask", "saveFile exists delete");
                saveFile.delete();
            }

            originBitmap = StampBitmapUtil.loadThumbnail(info.originalPath);

            if (originBitmap == null) {
                Log.e("PhotoEditSaveTask", "load originBitmap fail");
                notifyFailure();
                return;
            }

            // filterType indexes FilterMode.values(), and 0 means no filter. Opacity is a
            // percentage, so 80 becomes 0.8.
            if (info.filterType != 0) {
                Log.d("PhotoEditSaveTask", "process filter");
                filterBitmap = null;

                FilterMode currentFilterMode = FilterMode.values()[info.filterType];
                PhotoFilterProcessor photoFilterProcessor = new PhotoFilterProcessor(null);
                photoFilterProcessor.setColorAdjust(info.smoothLevel, info.whitenLevel, info.eyeLevel);
                filterBitmap = photoFilterProcessor.filterBitmap(originBitmap, currentFilterMode, info.opacity / 100f, mirrorX, mirrorY);
            }
            // Without a filtered result the original is used as is. Otherwise the original is no
            // longer needed and is recycled.
            if (filterBitmap == null) {
                Log.w("PhotoEditSaveTask", "filterBitmap is null");
                filterBitmap = originBitmap;
            } else {
                originBitmap.recycle();
            }

            // Stamps are drawn only when both arrays are non-empty and equally long, so each stamp
            // has a matrix entry.
            if (info.stamps != null && info.stamps.length > 0 && info.stampMatrices != null && info.stampMatrices.length == info.stamps.length) {
                Log.d("PhotoEditSaveTask", "process stamps");

                // The stamps are drawn on a new ARGB_8888 copy of filterBitmap, not on
                // filterBitmap itself.
                resultBitmap = Bitmap.createBitmap(filterBitmap.getWidth(), filterBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBitmap);
                canvas.drawBitmap(filterBitmap, 0, 0, null);

                StampImageSaver.saveStampedImage(filterBitmap,info.stamps,info.editedPath);

                for (int i = 0; i < info.stamps.length; i++) {
                    Stamp stamp = info.stamps[i];
                    Bitmap stampBitmap = StampBitmapUtil.loadStampBitmap(stamp);

                    if (stampBitmap == null) {
                        Log.e("PhotoEditSaveTask", "stampBitmap is null");
                        continue;
                    }

                    if (info.stamps[i].cropTop == 1) {
                        stampBitmap = StampUtils.cropBitmap(stampBitmap, stamp);
                    }

                    Matrix matrix = info.stampMatrices[i];
                    if (matrix == null) {
                        Log.e("PhotoEditSaveTask", "matrix is null");
                        continue;
                    }
                    // Rescales stored matrices from a width of info.version to the real bitmap
                    // width: a width of 1080 with version 720 gives a scale of 1.5, so an MPERSP_2
                    // of 1 becomes about 0.667. setValues writes into info.stampMatrices[i]
                    // itself, so the stored matrix keeps this change after the task ends.
                    float scale = filterBitmap.getWidth() * 1.0f / info.version;
                    float[] end = new float[9];
                    matrix.getValues(end);
                    // dividing the homogeneous term scales the whole transform
                    end[Matrix.MPERSP_2] = end[Matrix.MPERSP_2] / scale;
                    matrix.setValues(end);

                    // Each stamp gets its own save/restore pair, so its transform does not carry
                    // over to the next stamp.
                    canvas.save();
                    Matrix matrix1 = StampUtils.toCanvasMatrix(matrix);

                    canvas.concat(matrix1);

                    // The stamp is drawn at its pixel size times textScale, starting at the
                    // transformed origin.
                    Rect dstRect = new Rect(0, 0, (int) (stampBitmap.getWidth() * stamp.textScale), (int) (stampBitmap.getHeight() * stamp.textScale));
                    canvas.drawBitmap(stampBitmap, null, dstRect, null);

                    if (stamp.diyFlag == 1) {

                        if (!TextUtils.isEmpty(stamp.text)) {

                            // For flipped stamps the text is drawn under info.undoMatrices[i],
                            // rescaled the same way, instead of under the stamp matrix. The
                            // restore followed by save swaps the transform while leaving one save
                            // open for the restore after the text.
                            if (stamp.flipped) {
                                Matrix undoMatrixFilp = info.undoMatrices[i];
                                if (undoMatrixFilp != null) {
                                    float[] end1 = new float[9];
                                    undoMatrixFilp.getValues(end1);
                                    end1[Matrix.MPERSP_2] = end1[Matrix.MPERSP_2] / scale;
                                    undoMatrixFilp.setValues(end1);
                                    Matrix toCanvasMatrix = StampUtils.toCanvasMatrix(undoMatrixFilp);
                                    canvas.restore();
                                    canvas.save();
                                    canvas.concat(toCanvasMatrix);
                                }

                            }

                            canvas.save();
                            TextPaint paint = new TextPaint();
                            paint.setAntiAlias(true);
                            paint.setColor(stamp.textColor);
                            paint.setTextSize(stamp.textSize);
                            // A shadowOffset of 0 or less resets the paint to the default
                            // typeface.
                            if (stamp.shadowOffset <= 0) {
                                paint.setTypeface(null);
                            }

                            // Wraps the text to the stamp width minus the horizontal padding on
                            // both sides, scaled by textScale, and centres each line.
                            StaticLayout layout = new StaticLayout(stamp.text, paint, (int) ((stampBitmap.getWidth() - stamp.paddingX * 2) * stamp.textScale), Layout.Alignment.ALIGN_CENTER, 1, 0, false);

                            float dx = stamp.paddingX * stamp.textScale;
                            // Centres the text block vertically in the padded area. A height of
                            // 200, paddingY 20, textScale 1 and layout height 60 give dy = 20 +
                            // (160 - 60) / 2 = 70.
                            float dy = (stamp.paddingY * stamp.textScale + ((stampBitmap.getHeight() - stamp.paddingY * 2) * stamp.textScale - layout.getHeight()) / 2.0f);
                            canvas.translate(dx, dy);
                            layout.draw(canvas);
                            canvas.restore();
                        }
                    }

                    canvas.restore();

                    stampBitmap.recycle();

                }
            }

            // Same fallback as for the filter: without stamps the filtered bitmap becomes the
            // result; otherwise it is recycled.
            if (resultBitmap == null) {
                Log.w("PhotoEditSaveTask", "resultBitmap is null");
                resultBitmap = filterBitmap;
            } else {
                filterBitmap.recycle();
            }

            // A newer save for the same path cancels this one by interrupting it; only that one
            // writes the file.
            if (Thread.currentThread().isInterrupted()) {
                resultBitmap.recycle();
                notifyFailure();
                return;
            }

            output = new BufferedOutputStream(new FileOutputStream(saveFile), 8192);
            // Closing flushes the buffered stream before the EXIF attributes are copied into the
            // file. Setting output to null stops the finally block from closing it again.
            if (resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)) {
                output.close();
                output = null;
                ImageCompressor.copyExifAttributes(info.originalPath, info.editedPath);
                notifySuccess();
            } else {
                Log.e("PhotoEditSaveTask", "resultBitmap.compress failed");
                notifyFailure();
            }

            resultBitmap.recycle();

        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            notifyFailure();
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailure();
        } catch (Exception io) {
            io.printStackTrace();
            notifyFailure();
        } finally {
            // Closes the stream when compress failed or an exception stopped the write.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
