package com.meltavex.tcamera.android.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

/**
 * Small helpers of the share and sign-in screens: result dialogs, toasts and thumbnails.
 */
public class DialogUtils {

    public static void showAlert(Context context, String message, String title) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton(android.R.string.ok, null).create().show();
    }

    public static void showMessage(final Activity activity, final String message) {
        // The toast is posted to the UI thread, so callers on worker threads can use this too.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Decodes a local image at a size near width x height; with crop set the result is cut to
     * exactly that size, otherwise the aspect ratio is kept. Null when the file can't be read.
     */
    public static Bitmap loadScaledBitmap(String path, int width, int height, boolean crop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        // The ratios are doubles so a source smaller than the target gives a scale below 1, and
        // inSampleSize then stays 1.
        double scaleX = options.outWidth * 1.0 / width;
        double scaleY = options.outHeight * 1.0 / height;
        // With crop the smaller ratio is used, so both decoded sides stay at least the target and
        // the cut below can fill it. For example, 4000x3000 to 400x400 gives ratios 10 and 7.5, so
        // it uses 7.5.
        double scale = crop ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
        // The scale is truncated to a whole sample size, so the decoded bitmap is at least as
        // large as the scale implies.
        options.inSampleSize = Math.max(1, (int) scale);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int targetWidth;
        int targetHeight;
        if (crop) {
            targetWidth = width;
            targetHeight = height;
        } else {
            // Without crop both sides share one scale. For example, 4000x3000 into 400x400 has
            // scale 10 and gives 400x300.
            targetWidth = (int) (srcWidth / scale);
            targetHeight = (int) (srcHeight / scale);
        }
        if (targetWidth <= 0 || targetHeight <= 0) {
            return bitmap;
        }
        if (crop) {
            // s is how much larger the decoded bitmap is than the target on its tighter side. A
            // centred cut of width*s by height*s then has the target's aspect ratio.
            double s = Math.min(bitmap.getWidth() * 1.0 / width, bitmap.getHeight() * 1.0 / height);
            int cw = (int) (width * s);
            int ch = (int) (height * s);
            Bitmap cut = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cw) / 2, (bitmap.getHeight() - ch) / 2, cw, ch);
            Bitmap scaled = Bitmap.createScaledBitmap(cut, targetWidth, targetHeight, true);
            // createBitmap and createScaledBitmap can return their source. A bitmap is recycled
            // only when it is neither the result nor still in use.
            if (cut != bitmap && cut != scaled) {
                cut.recycle();
            }
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * PNG bytes of the bitmap; with recycle set the bitmap is released afterwards.
     */
    public static byte[] toThumbBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
