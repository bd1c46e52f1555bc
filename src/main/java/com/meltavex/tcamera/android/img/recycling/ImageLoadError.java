/*
 * Error value passed to failure callbacks. It pairs an ImageLoadErrorType with the Throwable
 * behind it and has static helpers that turn an error into display text and spot out-of-space I/O
 * failures.
 */
package com.meltavex.tcamera.android.img.recycling;

import android.content.Context;
import android.text.TextUtils;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.debug.DebugConfig;

import java.io.IOException;

public class ImageLoadError {

  private final ImageLoadErrorType type;

  private final Throwable cause;

  public ImageLoadError(ImageLoadErrorType type, Throwable cause) {
    this.type = type;
    this.cause = cause;
  }

  /**
   * Network-denied and disk-no-space get their own strings; any other type, and a null error, get
   * the generic failure string.
   */
  public static String getErrorMessage(Context context, ImageLoadError error) {
    String errorText = null;

    if(error != null) {
      if (error.getType() == ImageLoadErrorType.NETWORK_DENIED) {
        errorText = context.getApplicationContext().getString(R.string.network_exception);
      } else if (error.getType() == ImageLoadErrorType.DISK_NO_SPACE) {
        errorText = context.getApplicationContext().getString(R.string.disk_no_space_exception);
      } else {
        errorText = context.getApplicationContext().getString(R.string.imageloader_error_other);
      }
      // Debug builds append the cause's string form, which reads "null" when no cause was given.
      if (DebugConfig.isDebugEnabled()) {
        errorText += ", detail:" + error.getCause();
      }
    } else {
      errorText = context.getApplicationContext().getString(R.string.imageloader_error_other);
    }

  return errorText;
  }

  /**
   * 解码或下载出错时，判断是否是由硬盘空间不足造成的
   */
  public static boolean isNoSpaceError(Throwable tr) {

    // Only IOException messages are checked; any other Throwable, including null, returns false.
    if (tr instanceof IOException) {
      String msg = ((IOException) tr).getMessage();

      // Linux errno, No space left on device
      if (!TextUtils.isEmpty(msg) && (msg.contains("ENOSPC") || msg.contains("No space left on device"))) { return true; }
    }

    return false;
  }

  public ImageLoadErrorType getType() {
    return type;
  }

  public Throwable getCause() {
    return cause;
  }
}
