/*
 * Prepares bitmaps for sharing. It loads an image from a local path or an http(s) URL, falling
 * back to the launcher icon, and crops very elongated images to a square. It shrinks images in one
 * of two ways: lowering JPEG quality until the bytes fall under a kilobyte limit, or decoding with
 * a sample size aimed at about 200 pixels on the long side. compressToBitmap chains
 * compressToBytes with a decode, and loadBitmap buffers downloads through copyStream; nothing is
 * stored between calls.
 */
package com.meltavex.tcamera.android.thirdPart.share.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class BitmapUtils {

    /**
     * Crops to the top-left square only when the long side is more than five times the short side.
     * For example, 1200x200 gives 6.0 and returns the 200x200 corner, while 1000x200 gives exactly
     * 5.0 and comes back unchanged; square images keep a ratio of 0, and null is returned as is.
     */
    public static Bitmap cropLongImage(Bitmap sourceImage){
        if(sourceImage != null){
            int sourceWidth = sourceImage.getWidth();
            int sourceHeight = sourceImage.getHeight();
            double longToShortRate = 0;
            if(sourceWidth > sourceHeight){
                longToShortRate = 1.0f *sourceWidth /sourceHeight;
            } else if(sourceWidth < sourceHeight){
                longToShortRate = 1.0f * sourceHeight / sourceWidth;
            }
            if(longToShortRate > 5){
                int length = Math.min(sourceWidth, sourceHeight);
                Bitmap bitmap= Bitmap.createBitmap(sourceImage, 0, 0,length ,length);
                return bitmap;
            }
        }
        return sourceImage;
    }

    public static Bitmap loadBitmap(String photoPath) {
        Environment.getExternalStorageDirectory().getPath();
        Bitmap defaultIcon;

        // 非 http(s) 地址按本地文件处理
        if (!photoPath.startsWith("http://") && !photoPath.startsWith("https://")) {
            File f = new File(photoPath);
            if (f.exists()) {
                defaultIcon = com.meltavex.tcamera.android.img.BitmapUtils.decodeFile(photoPath);
            } else {
                defaultIcon = BitmapFactory.decodeResource(TCameraApplication.getInstance().getResources(), R.drawable.launcher_ic);
            }
        } else {
            try {
                BufferedInputStream bis;
                URL sourceUrl = new URL(photoPath);
                InputStream in = sourceUrl.openStream();
                // The URL branch is taken for http and https addresses.
                bis = new BufferedInputStream(in, 0x7800);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                BufferedOutputStream bos = new BufferedOutputStream(buffer, 0x7800);
                copyStream(bis, bos);
                // Flushing moves the bytes still held by the BufferedOutputStream into the byte
                // array; without it the tail of the image would be missing from toByteArray.
                bos.flush();
                byte[] decodeBuffer = buffer.toByteArray();
                defaultIcon = BitmapFactory.decodeByteArray(decodeBuffer, 0, decodeBuffer.length);
            } catch (IOException e) {
                e.printStackTrace();
                defaultIcon = BitmapFactory.decodeResource(TCameraApplication.getInstance().getResources(), R.drawable.launcher_ic);
            }
        }

        return defaultIcon;
    }

    /**
     * Loops until read returns -1, writing only the len bytes actually read on each pass; neither
     * stream is closed here.
     */
    private static void copyStream(InputStream bis, OutputStream bos) throws IOException {
        byte[] buff = new byte[0x7800];
        int len = 0;
        while ((len = bis.read(buff)) != -1) {
            bos.write(buff, 0, len);
        }
    }

    /**
     * 压缩图片
     */
    public static byte[] compressToBytes(Bitmap bitmap,float kb){
        // Qualities tried are 100, 100, 90, and so on down to 10, then 1, stopping as soon as the
        // whole-kilobyte size drops below kb; if quality 1 is still too large, that output is
        // returned anyway. Any exception, including one from a null bitmap, makes the result null.
        byte[]datas = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();//内存数据输出流，用于存储图片的内存数据，费FileOutputStream
        int begin = 100,end=1;
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, begin, out);//质量压缩,原图质量为100
            // Integer division means 32767 bytes counts as 31 KB and passes a limit of 32, while
            // 32768 counts as 32 and does not.
            while(out.toByteArray().length / 1024 >= kb){
                out.reset();//重置内存
                bitmap.compress(Bitmap.CompressFormat.JPEG, begin, out);//质量压缩
                //1不能再压缩，跳出
                if(begin == end)
                    break;
                begin-=10;
                // Raises the step after 10 from 0 to 1, so one last attempt is made at the minimum
                // quality.
                if(begin < end){
                    begin = end;
                }
            }
            //将内存数据输出流转换成byte数据
            datas = out.toByteArray();
            AppUtils.logDebug("compressBitmap return length = " + datas.length);
        } catch (Exception e) {
            e.printStackTrace();
            datas = null;
        }finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return datas;
    }
    /**
     * 按比例缩小图片
     */
    public static Bitmap downsample(Bitmap bitmap) {
        // The argument bitmap is left as is; its JPEG copy is cut to quality 50 when larger than
        // 1024 KB and then decoded with a sample size.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        if ((out.toByteArray().length / 1024) > 1024) {// 判断如果图片大于1M,进行压缩
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);// 按照50%压缩
        }
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 只读边,不读内容
        // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and returns
        // no pixels; it also uses up the stream, which is why the final decode wraps the same
        // bytes in a new stream.
        bitmap = BitmapFactory.decodeStream(in, null, options);
        options.inJustDecodeBounds = false;

        int w = options.outWidth;
        int h = options.outHeight;

        float hh = 200f;// 目标高度
        float ww = 200f;// 目标宽度

        int inSampleSize = 1;// 1表示不缩放
        // The sample size is the long side divided by 200, truncated; 1000x400 gives 5. A square
        // image is scaled by its width.
        if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            inSampleSize = (int) (options.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            inSampleSize = (int) (options.outHeight / hh);
        }
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, options);
    }


    /**
     * Returns a new bitmap decoded from the compressed JPEG bytes, or null when compressToBytes
     * failed.
     */
    public static Bitmap compressToBitmap(Bitmap bitmap, float kb) {
        byte[] datas = compressToBytes(bitmap, kb);
        if (datas != null) {
            bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
        } else {
            bitmap = null;
        }
        return bitmap;
    }
}
