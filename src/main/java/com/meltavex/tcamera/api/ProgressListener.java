/*
 * Result callback that can also veto a download by its length and receive byte and progress
 * updates.
 */
package com.meltavex.tcamera.api;

public  abstract interface ProgressListener
  extends ResultCallback
{
  public abstract boolean checkLimit(long paramLong);

  public abstract void onBytesRead(long paramLong);

  public abstract void onProgress(int progress);
}
