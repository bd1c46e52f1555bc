/*
 * Static helpers that decode, scale and stamp bitmaps for the publisher's stamp and watermark
 * features. addDateWatermark and addInfoWatermark copy a source bitmap onto a fresh ARGB_8888
 * canvas and recycle the source. They then size text with fitTextSize and shrink icons with
 * computeSampleSize and scaleBitmap, dividing every layout value by the caller's sampleSize.
 * loadStampBitmap goes through loadStampThumb, which checks BitmapCache under a name#id#maxSize
 * key and falls back to decoding from assets or BitmapUtils. decodeScaledBitmap pairs a
 * bounds-only pass with configureDecodeOptions and the EXIF orientation from isPortrait; the
 * remaining helpers build filter lists, map filter ids to FilterMode and read a VIP flag from
 * preferences.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.filter.gpuimage.FilterMode;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.img.BitmapUtils;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.ComboEffect;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DensityUtils;
import com.meltavex.tcamera.utils.json.JsonArray;
import com.meltavex.tcamera.utils.json.JsonObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StampBitmapUtil {

    /**
     * 计算水印的缩放比
     */
    public static float getScaleRatio(int displayWidth, int displayHeight, Bitmap bic, double priceRatio) {
        // Stays 1 when bic is null; otherwise it is the factor that makes the bitmap's limiting
        // side equal priceRatio percent of the display's matching side.
        float scale = 1.0f;
        int bicWidth, bicHeight;
        if (null != bic) {
            bicWidth = bic.getWidth();
            bicHeight = bic.getHeight();
            // Cross-multiplying compares aspect ratios without dividing; when the display is
            // relatively narrower than the bitmap (or equal), width limits. Example: display
            // 1080x1920, bitmap 200x100, priceRatio 50: 108000 <= 384000, so scale =
            // 1080*50/100/200 = 2.7.
            if (displayWidth * bicHeight <= displayHeight * bicWidth) {
                scale = (float) (displayWidth * priceRatio / 100 / bicWidth);
            } else {
                scale = (float) (displayHeight * priceRatio / 100 / bicHeight);
            }
        }
        return scale;
    }

    /**
     * 字体自适应
     */
    public static int fitTextSize(final float canvasWidth, final float canvasHeight, String text, int color) {

        // The search starts at 15sp and moves one sp per step, measuring height as descent minus
        // ascent on a private Paint so no caller's paint is touched.
        Paint textPait = new Paint();
        textPait.setAntiAlias(true);    //抗锯齿
        textPait.setColor(color);
        int startSize = 15;
        int size = startSize;
        textPait.setTextSize(DensityUtils.spToPx(startSize));
        float textHeigt = -textPait.ascent() + textPait.descent();
        float textWidth = textPait.measureText(text);
        // If 15sp already fits strictly inside both bounds, the size grows until the first one
        // that no longer fits and the one before it is returned, giving the largest fitting size
        // at or above 15sp.
        if (textWidth < canvasWidth && textHeigt < canvasHeight) {
            while (textWidth < canvasWidth && textHeigt < canvasHeight) {
                size = size + 1;
                textPait.setTextSize(DensityUtils.spToPx(size));
                textHeigt = -textPait.ascent() + textPait.descent();
                textWidth = textPait.measureText(text);
            }
            return size - 1;
        } else {
            // Shrinks until both width and height fit; if the box is too small even for 1sp, the
            // loop stops at 1sp.
            while ((textWidth >= canvasWidth || textHeigt >= canvasHeight) && size > 1) {
                size = size - 1;
                textPait.setTextSize(DensityUtils.spToPx(size));
                textWidth = textPait.measureText(text);
                textHeigt = -textPait.ascent() + textPait.descent();
            }
            return size;
        }
    }

    /**
     * @return 压缩的倍数
     */
    public static int computeSampleSize(int maxWidth, int maxHeight, int width, int height) {
        int sampleSize = 1;
        // The comparison is inclusive, so a side exactly equal to its limit still forces at least
        // 2. Example: width 100 with maxWidth 100 gives 100/1, not below 100, so the result is 2.
        if (width >= maxWidth || height >= maxHeight) {
            while (true) {
                if (width / sampleSize < maxWidth && height / sampleSize < maxHeight) {
                    break;
                }
                sampleSize++;
                // Each round tests the original size divided by the whole sampleSize, matching the
                // single 1/sampleSize scale callers apply. Example: 1000x1000 with limits 100
                // gives 11, since 1000/11 is 90.
            }
        }
        return sampleSize;
    }

    /**
     * Walks the list in order and returns the index of the first photo that isPhotoSupported
     * accepts, or -1 when none does or the list is empty; every element must be a PhotoInfoModel
     * because of the cast.
     */
    public static int indexOfValidPhoto(ArrayList photos) {
        for (PhotoInfoModel p : (ArrayList<PhotoInfoModel>) photos) {
            if (isPhotoSupported(p)) {
                return photos.indexOf(p);
            }
        }
        return -1;
    }

    /**
     * Uniform scale with bilinear filtering via a matrix; bm itself is not recycled here, so the
     * caller still owns it.
     */
    public static Bitmap scaleBitmap(Bitmap bm, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0,
                bm.getWidth(), bm.getHeight(), matrix, true);

        return resizedBitmap;
    }

    public static Bitmap addDateWatermark(Bitmap originImage, int sampleSize) {
        // 创建一个bitmap
        int w = originImage.getWidth();
        int h = originImage.getHeight();

        // The date is formatted at call time with the default locale, and the city string from
        // PreferenceStore is drawn as stored.
        String date = new SimpleDateFormat("yyyy . MM . dd").format(new Date());
        String weatherData = PreferenceStore.getInstance().getCity();

        AppUtils.log("watermarkqbb", "inSampleSize:" + sampleSize);
        //日期position
        int margin = 10 / sampleSize;
        int desc = (832 / sampleSize) - margin * 2;
        int descMaxWidth = desc - margin * 2;
        int descMaxHeight = (214 / sampleSize) - margin * 2;

        //lbs position ,大小为162
        int lbsSize = (162 / sampleSize) - margin * 3;
        int cityMaxHeight = lbsSize - margin * 2;

        // description
        Paint textPait = new Paint();
        textPait.setAntiAlias(true);    //抗锯齿
        textPait.setColor(0xFFFFFFFF);
        textPait.setTextAlign(Paint.Align.LEFT);

        int textSizeDate = fitTextSize(descMaxWidth, descMaxHeight, date, 0xFFFFFFFF);

        // Drawing needs a mutable bitmap of the same size; once originImage is copied and
        // recycled, the caller may use only the returned bitmap.
        Bitmap resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(originImage, 0, 0, textPait);
        // always release originBitmap
        originImage.recycle();
        /**date*/
        textPait.setTextSize(DensityUtils.spToPx(textSizeDate));
        float dateWidth = textPait.measureText(date);
        float dateHeight = -textPait.ascent() + textPait.descent();
        // Centres the text in the descMaxWidth box and then shifts it right by four margins.
        // Example: descMaxWidth 396, dateWidth 300, margin 5: dateCenterX 48, dateLeft 10+48+10 =
        // 68.
        float dateCenterX = (descMaxWidth - dateWidth) / 2;
        // 日期左边界，同时也是lbs图标的左边界
        float dateLeft = margin * 2 + (dateCenterX + (margin + margin));
        // Subtracting ascent, which is negative, turns the top of the centred text box into the
        // baseline that drawText expects; the box sits three margins from the top.
        canvas.drawText(date, dateLeft, margin + margin
                + (descMaxHeight - dateHeight) / 2 - textPait.ascent() + margin, textPait);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inDither = true;
        // The icon is decoded at full resource size and then shrunk by a whole factor to fit
        // strictly inside a cityMaxHeight square. Example: a 120x120 icon with cityMaxHeight 56:
        // 120/2=60 is not below 56, 120/3=40 is, so it is scaled by 1/3 to 40x40.
        Bitmap cityBitmap = BitmapFactory.decodeResource(TCameraApplication.getContext().getResources(), R.drawable.lbs_ic, opts);// 加载图片比如从资源目录上加载一张图片

        int cityResampleSize = StampBitmapUtil.computeSampleSize(cityMaxHeight, cityMaxHeight,
                cityBitmap.getWidth(), cityBitmap.getHeight());
        if (cityResampleSize > 1) {
            AppUtils.log("watermarkqbb", "lbsSampleSize:" + cityResampleSize);
            cityBitmap = scaleBitmap(cityBitmap, 1.0f / cityResampleSize);
        }

        int lbsItemWidth = cityBitmap.getWidth();
        int lbsItemHeight = cityBitmap.getHeight();
        /**lbs*/
        int lbsLeft = margin * 2 + (214 / sampleSize);
        canvas.drawBitmap(cityBitmap, dateLeft, lbsLeft + margin * 2 +
                (cityMaxHeight - lbsItemHeight) / 2, null);

        // Width left for the city name within the 554-unit band after the date offset, icon and
        // margins; it can go negative for large sample sizes, and fitTextSize then returns its
        // smallest size, 1sp.
        int weatherMaxWidth = ((554 / sampleSize) - (int) dateLeft - lbsItemWidth - margin * 2);
        int cityResampleSize2 = fitTextSize(weatherMaxWidth, cityMaxHeight,
                weatherData, 0xFFFFFFFF);
        textPait.setTextSize(DensityUtils.spToPx(cityResampleSize2));
        float cityWidth = textPait.measureText(weatherData);
        float cityHeight = -textPait.ascent() + textPait.descent();
        // x adds a quarter of the leftover width to the icon's right edge plus a margin; y matches
        // the icon row, with two margins, 214/sampleSize, vertical centring and two more margins,
        // then the ascent correction to reach the baseline.
        canvas.drawText(weatherData, (weatherMaxWidth - cityWidth) / 4
                + (lbsItemWidth + dateLeft + margin), margin * 2 + (214 / sampleSize) +
                (cityMaxHeight - cityHeight) / 2 - textPait.ascent() + margin * 2, textPait);
        return resultBitmap;
    }


    /**
     * 加载贴纸缩略图
     */
    public static Bitmap loadStampBitmap(final Stamp stamp) {
        // A null stamp returns null, and OutOfMemoryError is caught so the caller also gets null
        // then; -1 is passed as targetSize and 1080*1080 as maxSize, so the cache key ends in
        // 1166400.
        if (stamp == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = loadStampThumb(stamp, -1, 1080 * 1080);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap loadStampThumb(final Stamp tag, int targetSize, int maxSize) {
        // Both localPath and stampName must be non-empty; localPath picks the decode route and
        // stampName is part of the key.
        if (tag == null || TextUtils.isEmpty(tag.localPath) ||
                TextUtils.isEmpty(tag.stampName)) {
            return null;
        }
        Bitmap thumb = null;
        // maxSize is part of the key, so one stamp decoded under different limits gets separate
        // entries; targetSize is not, so calls differing only in targetSize share an entry.
        String cacheKey = tag.stampName + "#" + tag.stampId + "#" + maxSize;
        thumb = BitmapCache.getCachedBitmap(cacheKey);
        // A cached bitmap that has since been recycled counts as a miss and is decoded again.
        if (thumb == null || thumb.isRecycled()) {
            //如果是预置本地
            if (tag.localPath.contains("file:///android_asset/")) {
                thumb = loadAssetStamp(tag, targetSize, maxSize);
            } else
                thumb = BitmapUtils.decodeSampledBitmap(tag.localPath, targetSize, maxSize);
            if (thumb != null) {
                AppUtils.log("TagImageUtil", "thumb name = " + tag.stampName + "  size = " + thumb.getWidth() * thumb.getHeight() * 4 / 1048576 + "K");
            }
            BitmapCache.putCachedBitmap(cacheKey, thumb);
        }
        return thumb;
    }

    public static Bitmap loadThumbnail(String path) {
        Bitmap bmp = null;

        // A sample size worked out from the file for a 100-pixel target is applied in a single
        // decode, and that bitmap is returned unchanged.
        final int scale = BitmapUtils.computeThumbnailSampleSize(path, 100, true, true);
        final Bitmap bp = BitmapUtils.decodeBitmap(path, scale);

        bmp = bp;

        return bmp;
    }

    /**
     * Two-pass decode: a bounds-only pass fills opts and optionally reports the raw size in
     * orignalDimension[0] and [1]; a second pass decodes through a file descriptor with the sample
     * size from configureDecodeOptions, applies the EXIF transform and finally scales to maxWidth
     * if still wider. Returns null for an empty path, a missing file or a caught error.
     */
    public static Bitmap decodeScaledBitmap(String path, int maxWidth,
                                            int[] orignalDimension) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        FileInputStream fis = null;
        try {
            BitmapFactory.decodeFile(path, opts);
            if (orignalDimension != null && orignalDimension.length >= 2) {
                orignalDimension[0] = opts.outWidth;
                orignalDimension[1] = opts.outHeight;
            }
            try {
                fis = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return bitmap;
            }
            // The same opts object, still holding outWidth and outHeight from the bounds pass,
            // feeds configureDecodeOptions, and isPortrait decides which raw dimension is compared
            // with maxWidth.
            boolean isPort = isPortrait(path);
            bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null,
                    configureDecodeOptions(opts, maxWidth, isPort));
            bitmap = BitmapUtils.processExifTransform(path, bitmap);

            // The whole-number sample size is floored and the decoder may round it down to a power
            // of two, so the result can still be wider than maxWidth; this scale keeps the aspect
            // ratio. Example: 4000 wide, maxWidth 1080: inSampleSize 3, decoded 2000 wide, then
            // scaled by 0.54 to 1080.
            if (bitmap != null && bitmap.getWidth() > maxWidth) {
                int outWidth = maxWidth;
                float ratio = outWidth * 1.0f / bitmap.getWidth();
                int outHeight = (int) (ratio * bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
                AppUtils.logDebug("maxWidth=" + maxWidth + " bitmap.getWidth()=" + bitmap.getWidth() + " bitmap.getHeight()=" + bitmap.getHeight());
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * With a null options a new object is made whose outWidth and outHeight are 0, so inSampleSize
     * stays 1.
     */
    public static BitmapFactory.Options configureDecodeOptions(
            BitmapFactory.Options options, int maxSize, boolean isPort) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = 1;
        int r;
        // Width is compared for portrait files, height otherwise, which is the dimension shown
        // horizontally after an EXIF quarter-turn.
        if (isPort) {
            r = options.outWidth;
        } else {
            r = options.outHeight;
        }
        if (r > maxSize) {
            // The ratio is floored, so the sample never over-shrinks. Example: r 3000, maxSize
            // 1080: 2.77 becomes 2.
            options.inSampleSize = (int) Math.floor((float) r / maxSize);
        }
        AppUtils.logDebug("maxWidth=" + maxSize + " options.outWidth=" + options.outWidth + " options.outHeight=" + options.outHeight + " options.inSampleSize=" + options.inSampleSize);
        return options;
    }

    public static FilterMode getFilterType(int id) {
        // id is an ordinal index into FilterMode.values(); an id outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        return FilterMode.values()[id];
    }

    /**
     * Each call builds a new list of thirteen effects in fixed display order with the unfiltered
     * original first; each entry pairs a FilterMode with its display label and preview drawable.
     */
    public static ArrayList getFilterItems() {
        final ArrayList<ComboEffect> filters = new ArrayList<ComboEffect>();

        final String modelName = android.os.Build.MODEL;

        ComboEffect combo;
        combo = new ComboEffect();
        combo.filter = FilterMode.R000;
        combo.filterName = "原图";
        combo.filterDrawableResId = R.drawable.camera_filter_yuantu;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R001;
        combo.filterName = "温暖";
        combo.filterDrawableResId = R.drawable.camera_filter_wennuan;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R101;
        combo.filterName = "文艺";
        combo.filterDrawableResId = R.drawable.camera_filter_wenyi;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R201;
        combo.filterName = "清新";
        combo.filterDrawableResId = R.drawable.camera_filter_qingxin;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R301;
        combo.filterName = "重彩";
        combo.filterDrawableResId = R.drawable.camera_filter_zhongcai;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R401;
        combo.filterName = "浪漫";
        combo.filterDrawableResId = R.drawable.camera_filter_langman;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R501;
        combo.filterName = "元气";
        combo.filterDrawableResId = R.drawable.camera_filter_yuanqi;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R901;
        combo.filterName = "老照片";
        combo.filterDrawableResId = R.drawable.camera_filter_laozhaopian;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R102;
        combo.filterName = "淡雅";
        combo.filterDrawableResId = R.drawable.camera_filter_danya;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R202;
        combo.filterName = "暮色";
        combo.filterDrawableResId = R.drawable.camera_filter_muse;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R302;
        combo.filterName = "森山";
        combo.filterDrawableResId = R.drawable.camera_filter_senshan;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R402;
        combo.filterName = "天真";
        combo.filterDrawableResId = R.drawable.camera_filter_tianzhen;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R303;
        combo.filterName = "明亮";
        combo.filterDrawableResId = R.drawable.camera_filter_mingliang;
        filters.add(combo);


        return filters;
    }

    /**
     * Builds the same thirteen entries in the same order as getFilterItems, whatever isVip is.
     */
    public static ArrayList getFilterItemsAll(final boolean isVip) {
        final ArrayList<ComboEffect> filters = new ArrayList<ComboEffect>();

        final String modelName = android.os.Build.MODEL;

        ComboEffect combo;
        combo = new ComboEffect();
        combo.filter = FilterMode.R000;
        combo.filterName = "原图";
        combo.filterDrawableResId = R.drawable.camera_filter_yuantu;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R001;
        combo.filterName = "温暖";
        combo.filterDrawableResId = R.drawable.camera_filter_wennuan;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R101;
        combo.filterName = "文艺";
        combo.filterDrawableResId = R.drawable.camera_filter_wenyi;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R201;
        combo.filterName = "清新";
        combo.filterDrawableResId = R.drawable.camera_filter_qingxin;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R301;
        combo.filterName = "重彩";
        combo.filterDrawableResId = R.drawable.camera_filter_zhongcai;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R401;
        combo.filterName = "浪漫";
        combo.filterDrawableResId = R.drawable.camera_filter_langman;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R501;
        combo.filterName = "元气";
        combo.filterDrawableResId = R.drawable.camera_filter_yuanqi;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R901;
        combo.filterName = "老照片";
        combo.filterDrawableResId = R.drawable.camera_filter_laozhaopian;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R102;
        combo.filterName = "淡雅";
        combo.filterDrawableResId = R.drawable.camera_filter_danya;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R202;
        combo.filterName = "暮色";
        combo.filterDrawableResId = R.drawable.camera_filter_muse;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R302;
        combo.filterName = "森山";
        combo.filterDrawableResId = R.drawable.camera_filter_senshan;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R402;
        combo.filterName = "天真";
        combo.filterDrawableResId = R.drawable.camera_filter_tianzhen;
        filters.add(combo);

        combo = new ComboEffect();
        combo.filter = FilterMode.R303;
        combo.filterName = "明亮";
        combo.filterDrawableResId = R.drawable.camera_filter_mingliang;
        filters.add(combo);


        return filters;
    }

    public static boolean isValidAspectRatio(int width, int height) {
        // Accepts width-to-height ratios from 1/3 to 3 inclusive. Example: 1000x3000 passes,
        // 1000x3001 fails; a zero height with non-zero width gives infinity and fails.
        float ratio = width * 1.0f / height;
        return !(ratio < 1.0f / 3f || ratio > 3.0f);
    }

    public static boolean isPhotoSupported(PhotoInfoModel info) {
        // The ".gif" check is case-sensitive and needs a non-null displayPath.
        return !info.displayPath.endsWith(".gif") && isValidAspectRatio(info.width, info.height);
    }

    /**
     * 添加信息水印
     */
    public static Bitmap addInfoWatermark(Bitmap srcBitmap, int sampleSize) {
        AppUtils.log("watermarkqbb", "inSampleSize:" + sampleSize);

        // 创建一个bitmap
        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        // The layout is a grid of cells a quarter of 1080 and 675 after sampling. Example
        // sampleSize 1: margin 15, cell 270x168; sampleSize 2: margin 7, cell 135x84.
        int margin = 15 / sampleSize;

        int watermarkWidth = 1080 / sampleSize / 4;
        int watermarkHeight = 675 / sampleSize / 4;

        // Same copy-then-recycle as addDateWatermark: after this point the caller may use only the
        // returned bitmap.
        Bitmap resultBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        // 在 0，0坐标开始画入原图
        canvas.drawBitmap(srcBitmap, 0, 0, null);
        // 释放掉原图
        srcBitmap.recycle();

        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);

        String date = new SimpleDateFormat("yyyy . MM . dd").format(new Date());

        // 绘水印date
        int watermarkWidthY = watermarkWidth * 3 - margin * 2;
        int watermarkHeightY = watermarkHeight - margin * 2;

        int dateSize = fitTextSize(watermarkWidthY, watermarkHeightY, date, Color.WHITE);
        textPaint.setTextSize(DensityUtils.spToPx(dateSize));
        float textWidth = textPaint.measureText(date);
        float textHeigt = -textPaint.ascent() + textPaint.descent();
        float x = margin + (watermarkWidthY - textWidth) / 2;
        float y = margin + (watermarkHeightY - textHeigt) / 2 - textPaint.ascent();
        canvas.drawText(date, x, y, textPaint);

        // 绘水印天气文字
        int watermarkWidthCity = (watermarkWidth * 2) - margin * 2;
        int watermarkHeightCity = watermarkHeight * 2 - margin * 2;

        // Weather text is fitted into a box two cells wide and two tall, placed below the date
        // row.
        char[] srcChars = AppUtils.getWeatherText(PreferenceStore.getInstance().getWeatherCode()).toCharArray();

        // A one-character text becomes three characters with spaces around it, e.g. "A" becomes "
        // A ".
        if (srcChars.length == 1) {    // 1个字
            srcChars = new char[]{' ', srcChars[0], ' '};
        }

        // This runs after the one-character case, which has already produced three characters, so
        // only texts that were two characters long get a space inserted; longer texts pass through
        // unchanged.
        if (srcChars.length == 2) {    // 2个字
            srcChars = new char[]{srcChars[0], ' ', srcChars[1]};
        }

        String srcWordChars = String.valueOf(srcChars);
        int cityMaxWidth = fitTextSize(watermarkWidthCity, watermarkHeightCity, srcWordChars, Color.WHITE);
        textPaint.setTextSize(DensityUtils.spToPx(cityMaxWidth));
        float cityWidth = textPaint.measureText(srcWordChars);
        float cityHeight = -textPaint.ascent() + textPaint.descent();
        canvas.drawText(srcWordChars, x, watermarkHeight + margin + (watermarkHeightCity - cityHeight) / 2 - textPaint.ascent(), textPaint);

        // 绘制日期文字，字符间以空格分隔
        char[] dayChars = AppUtils.formatDay(new Date()).toCharArray();

        // Reading dayChars[0] requires formatDay to return at least one character; the characters
        // are joined with single spaces, e.g. "AB" becomes "A B".
        StringBuilder builder = new StringBuilder(String.valueOf(dayChars[0]));
        for (int i = 1; i < dayChars.length; ++i) {
            builder.append(' ').append(dayChars[i]);
        }
        srcWordChars = builder.toString();
        // The day row reuses the date box width and a one-cell height, drawn from three cell
        // heights down with no extra top margin.
        watermarkHeightCity = (watermarkHeight - margin * 2);
        int dayWidth = fitTextSize(watermarkWidthY, watermarkHeightCity, srcWordChars, Color.WHITE);
        textPaint.setTextSize(DensityUtils.spToPx(dayWidth));
        cityWidth = textPaint.measureText(srcWordChars);
        cityHeight = -textPaint.ascent() + textPaint.descent();

        canvas.drawText(srcWordChars, x, watermarkHeight * 3 + (watermarkHeightCity -
                cityHeight) / 2 - textPaint.ascent(), textPaint);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = true;
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The icon comes from the same weather code as the text, shrinks to fit strictly inside a
        // two-by-two cell block, and is centred in the block that starts at column 2, row 1.
        // Example sampleSize 1 with a 200x200 icon: no shrink, dW 540+170 = 710, dH 68+168 = 236.
        int weatherResourceId = AppUtils.getWeatherIconRes(PreferenceStore.getInstance().getWeatherCode());
        Bitmap weatherBitmap = BitmapFactory.decodeResource(TCameraApplication.getContext().getResources(), weatherResourceId, opts);

        int weatherScaleSize = StampBitmapUtil.computeSampleSize(watermarkWidth * 2, watermarkHeight * 2,
                weatherBitmap.getWidth(), weatherBitmap.getHeight());

        if (weatherScaleSize > 1) {
            AppUtils.log("watermarkqbb", "weatherSampleSize:" + weatherScaleSize);
            weatherBitmap = scaleBitmap(weatherBitmap, 1.0f / weatherScaleSize);
        }

        int dH = (watermarkHeight * 2 - weatherBitmap.getHeight()) / 2 + watermarkHeight;
        int dW = watermarkWidth * 2 + (watermarkWidth * 2 - weatherBitmap.getWidth()) / 2;

        canvas.drawBitmap(weatherBitmap, dW, dH, null);

        return resultBitmap;
    }

    /**
     * The bounds pass consumes the first stream, so the asset is opened a second time for the real
     * decode. Any exception is logged and null returned.
     */
    private static Bitmap loadAssetStamp(final Stamp stamp, int targetSize, int maxSize) {
        if (stamp == null || TextUtils.isEmpty(stamp.localPath) ||
                TextUtils.isEmpty(stamp.stampName)) {
            return null;
        }

        Bitmap resultBitmap = null;
        // 先读取尺寸计算采样率，再重新打开资源解码
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        InputStream istream = null;
        InputStream istream2 = null;
        try {
            try {
                istream = TCameraApplication.getContext().getAssets().open(stamp.stampName);
                BitmapFactory.decodeStream(istream, null, opts);
                // BitmapUtils.computeInSampleSize uses the bounds just read together with
                // targetSize and maxSize.
                opts.inSampleSize = BitmapUtils.computeInSampleSize(opts, targetSize, maxSize);
                opts.inJustDecodeBounds = false;
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opts.inDither = false;
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                istream2 = TCameraApplication.getContext().getAssets().open(stamp.stampName);
                resultBitmap = BitmapFactory.decodeStream(istream2, null, opts);
            } catch (Exception e) {
                Log.e("TagImageUtil", "decodeFile - " + e);
            }
        } finally {
            try {
                istream.close();
                istream2.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultBitmap;
    }

    public static String getFilterName(int id) {
        FilterMode mode = getFilterType(id);
        String filterName = "";
        // Only SINGLECHANNEL and MAGIC_MIRROR produce output: a one-element JSON array with
        // normal_id -1, type 4 and the name. Every other mode returns an empty string.
        switch (mode) {
            case SINGLECHANNEL:
                filterName = "SINGLE_CHANNEL";
                break;
            case MAGIC_MIRROR:
                filterName = "MAGIC_MIRROR";
                break;
            default:
                break;
        }
        String filters = "";
        if (!TextUtils.isEmpty(filterName)) {
            JsonArray array = new JsonArray();
            JsonObject object = new JsonObject();
            object.putLong("normal_id", -1L);
            object.putLong("type", 4L);
            object.putString("name", filterName);
            array.add(object);
            filters = array.toJsonString();
        }
        return filters;
    }

    public static boolean isVip() {
        // Reads the "vip" boolean from the "vip_setting" preferences, default false;
        // MODE_MULTI_PROCESS makes Android reload the file when it is fetched, so values written
        // by another process are picked up.
        SharedPreferences Preferences = TCameraApplication.getContext().getSharedPreferences("vip_setting",
                Context.MODE_MULTI_PROCESS);
        return Preferences.getBoolean("vip", false);
    }

    public static boolean isPortrait(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            // EXIF orientations 6 and 8 are the quarter-turn rotations, reported as not portrait;
            // any other value, a missing tag (default 0) or an unreadable file counts as portrait.
            if (orientation == 6 || orientation == 8) {
                return false;
            } else {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
    }
}
