/*
 * Helpers for stamp thumbnails: one loads a file into a RoundedImageView at 65 dp per side, the
 * other decodes a thumbnail bitmap through StampBitmapUtil.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.meltavex.tcamera.android.img.recycling.ImageLoadOptions;
import com.meltavex.tcamera.android.img.recycling.ImageSource;
import com.meltavex.tcamera.android.img.recycling.view.RoundedImageView;
import com.meltavex.tcamera.android.utils.DensityUtils;

public class ThumbnailLoader
{
    public static void showThumbnail(RoundedImageView imageView, String path)
    {
        ImageLoadOptions options = new ImageLoadOptions();
        options.setSize(DensityUtils.dipToPx(65.0F),
                DensityUtils.dipToPx(65.0F));
        imageView.loadImage(ImageSource.FILE.wrap(path),
                options, null);
    }
    public static Bitmap loadBitmap(String path){
		// Null or empty paths return null without calling StampBitmapUtil.
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Bitmap bitmap = StampBitmapUtil  
				.loadThumbnail(path);
		return bitmap;
    }
}
