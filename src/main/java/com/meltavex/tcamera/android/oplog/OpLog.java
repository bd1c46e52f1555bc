/*
 * Static entry point; both methods return the cached LogBuilder for the key.
 */
package com.meltavex.tcamera.android.oplog;

public final class OpLog {

  public static LogBuilder forKey(String k) {
    return LogBuilder.obtain(k);
  }

  public static LogBuilder create(String k) {
    return forKey(k);
  }

}
