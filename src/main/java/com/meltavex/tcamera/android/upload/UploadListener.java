/*
 * Callbacks for an upload's result: video id and token on success, a message on failure.
 */
package com.meltavex.tcamera.android.upload;

public interface UploadListener {

  void onUploadComplete(String videoId, String token);

  void onUploadError(String errMsg);

}
