/*
 * Holds the VideoQueue instance created when this class is first loaded.
 */
package com.meltavex.tcamera.android.upload;

class VideoQueueHolder {

  public static VideoQueue instance = new VideoQueue();

}
