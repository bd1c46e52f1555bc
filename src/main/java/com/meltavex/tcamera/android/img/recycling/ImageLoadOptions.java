/*
 * Mutable, chainable settings for one image load: placeholder and error resources, target size
 * key, crop type, threading and caching flags, and display effects. toKey joins only size, crop
 * type, memory-cache and UI-thread flags, so options that differ in any other field produce the
 * same key.
 */
package com.meltavex.tcamera.android.img.recycling;

import android.content.Context;
import android.text.TextUtils;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.img.CropType;
import com.meltavex.tcamera.android.img.ImageSizeUtils;
import com.meltavex.tcamera.android.utils.AppUtils;

public class ImageLoadOptions {

  /**
   * Shown while loading only when positive; 0 means no placeholder.
   */
  public int placeholderResId = 0;

  /**
   * A positive id shows this resource on failure, 0 clears the image, and a negative value leaves
   * the view unchanged.
   */
  public int errorResId = 0;

  /** 锚点大小，默认使用屏幕大小 */
  public String sizeKey = ImageSizeUtils.getScreenSizeKey();

  public CropType cropType = CropType.CROP_NOTHING;

  public boolean synchronous = false;

  public boolean useMemoryCache = true;

  public boolean requireUiThread = true;
  
  private boolean skipIfOffline = false;

  public boolean lowQuality = false;

  public boolean fadeIn = false;

  public boolean forceReload = false;
  
  public Context context;

  public ImageLoadOptions() {
  }

  /**
   * Copies every setting except context, which stays null in the copy.
   */
  public ImageLoadOptions(ImageLoadOptions options) {
    this.placeholderResId = options.placeholderResId;
    this.errorResId = options.errorResId;
    this.sizeKey = options.sizeKey;
    this.cropType = options.cropType;
    this.synchronous = options.synchronous;
    this.useMemoryCache = options.useMemoryCache;
    this.requireUiThread = options.requireUiThread;
    this.skipIfOffline = options.skipIfOffline;
    this.lowQuality = options.lowQuality;
    this.fadeIn = options.fadeIn;
    this.forceReload = options.forceReload;
  }

  public static ImageLoadOptions create() {
    return new ImageLoadOptions();
  }

  public ImageLoadOptions setSize(int width, int height) {
    this.sizeKey = ImageSizeUtils.buildSizeKey(width, height);
    return this;
  }

  public ImageLoadOptions setSkipIfOffline(boolean value) {
    // The flag is set only if it is requested and the network is down at this moment; later
    // network changes do not update it.
    if (value && !AppUtils.isNetworkAvailable(TCameraApplication.getContext())) {
      skipIfOffline = true;
    } else {
      skipIfOffline = false;
    }
    return this;
  }

  public boolean getSkipIfOffline() {
    return skipIfOffline;
  }

  public ImageLoadOptions clearSize() {
    // A 0x0 size key marks the original size, which is the value isOriginalSize tests for.
    this.sizeKey = ImageSizeUtils.buildSizeKey(0, 0);
    return this;
  }

  public boolean isOriginalSize() {
    return !TextUtils.isEmpty(sizeKey) && sizeKey.equals(ImageSizeUtils.buildSizeKey(0, 0));
  }

  public String toKey() {
    // With size key K and defaults this gives K*<crop type>*true*true, with each part separated by
    // an asterisk.
    return new StringBuilder(sizeKey)
    .append("*").append(cropType)
    .append("*").append(useMemoryCache)
    .append("*").append(requireUiThread)
    .toString();
  }

}
