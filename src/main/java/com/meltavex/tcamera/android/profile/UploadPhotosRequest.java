/*
 * Receives the photos picked for upload. It shows the fragment's upload dialog, then starts
 * PicturesUploadService with the list as the photoList parcelable extra. A cancel does nothing.
 */
package com.meltavex.tcamera.android.profile;

import android.content.Intent;

import com.meltavex.tcamera.android.photo.upload.PicturesUploadService;
import com.meltavex.tcamera.android.publisher.photo.PhotoPageBundleRequest;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.util.ArrayList;

class UploadPhotosRequest implements PhotoPageBundleRequest {
   final UploadPhotosClickListener clickListener;

   UploadPhotosRequest(UploadPhotosClickListener clickListener) {
      this.clickListener = clickListener;
   }

   @Override
   public void onCancel() {
   }

   @Override
   public void onPhotosSelected(ArrayList photoList) {
      // size() is called on photoList before anything else, so a null list throws before the
      // dialog appears.
      AppUtils.logDebug("photoList.size = " + photoList.size());
      this.clickListener.fragment.showUploadDialog();
      Intent intent = new Intent(this.clickListener.fragment.getActivity(), PicturesUploadService.class);
      AppUtils.prepareIntent(intent);
      intent.putParcelableArrayListExtra("photoList", photoList);
      // The service starts from the fragment's activity, so the fragment must still be attached
      // when the selection returns.
      this.clickListener.fragment.getActivity().startService(intent);
   }
}
