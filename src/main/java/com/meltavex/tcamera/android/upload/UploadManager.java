/*
 * Enum singleton wrapping one UploadClient. Each method checks isReady, then passes its arguments
 * on to the client.
 */
package com.meltavex.tcamera.android.upload;

import android.content.Context;
import android.text.TextUtils;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.upload.UploadClient;

public enum UploadManager {

  INSTANCE;

  private UploadClient uploader = null;

  private UploadManager() {
    uploader = new UploadClient();
  }

  public void upload(Context context, String url, String id, String key,
      String desc, String album, String path, int type,
      com.meltavex.upload.UploadListener callback) {
    // This overload skips the upload when path is null or empty, and in that case never calls the
    // callback.
    if (isReady() && !TextUtils.isEmpty(path)) {
      AppUtils.d(String.format("uploadFile(%s) begin ---->", path));
      uploader.uploadWithType(context, url, id, key, desc, album, path, callback, type);
    }
  }


  public void upload(Context context, String url, String id, String key,
                     String desc, String album, String path, boolean needResume,com.meltavex.upload.UploadListener callback) {
    // Unlike the typed overload, this one does not check path; needResume is passed through to
    // uploadVideo.
    if (isReady()) {

      uploader.uploadVideo(context, url, id, key, desc, album, path,needResume, callback);
    }
  }

  /**
   * Uploads a video's cover image: an upload of the given media type (2: image), whose
   * onComplete gets the image's url.
   */
  public void uploadCover(Context context, String url, String id, String key,
      String desc, String album, String path, int type,
      com.meltavex.upload.UploadListener callback) {
    upload(context, url, id, key, desc, album, path, type, callback);
  }

  public void init(String key) {
    if (isReady()) {

      // init cancels the client's work for key rather than setting anything up.
      uploader.cancel(TCameraApplication.getContext(),key);
    }
  }

  public boolean isReady() {
    // Recreates the client if it is null, and always returns true.
    if (uploader == null)
      uploader = new UploadClient();

    return true;
  }

}
