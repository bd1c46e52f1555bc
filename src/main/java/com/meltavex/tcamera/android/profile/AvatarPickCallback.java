/*
 * Receives the image picked for a new avatar, reads its bytes from the Uri's path and uploads them
 * with ApiClient.uploadHead. The outcome is handled by a new AvatarUploadCallback that keeps a
 * reference back to this object.
 */
package com.meltavex.tcamera.android.profile;

import android.net.Uri;

import com.meltavex.tcamera.android.publisher.photo.ImageUriCallback;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.ApiClient;

class AvatarPickCallback implements ImageUriCallback {
   final ProfileMainFragment fragment;

   AvatarPickCallback(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onImageSelected(Uri uri) {
      // A fresh callback for each selection, so each upload's result is tied to the pick that
      // started it.
      AvatarUploadCallback callback = new AvatarUploadCallback(this);
      ApiClient.uploadHead(AppUtils.readFileBytes(uri.getPath()), 0, "10551", "", callback, 0);
   }
}
