/*
 * Outcome categories for an image load, with a success value next to the failure kinds.
 */
package com.meltavex.tcamera.android.img.recycling;

public enum ImageLoadErrorType {
  SUCCESS,
  IO_ERROR,
  DISK_NO_SPACE,
  DECODING_ERROR,
  NETWORK_DENIED,
  DONOT_ALLOW_DOWNLOAD,
  OUT_OF_MEMORY,
  UNKNOWN

}
