/*
 * Loads sticker data for a CameraActivity. The constructor swaps in a new sticker dao,
 * doInBackground fills the activity's applied stickers and recent sticker groups from it, and
 * onPostExecute may simulate a click on the stamp button.
 */
package com.meltavex.tcamera.android.publisher.camera;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.dao.DystickerChirdDao;
import com.meltavex.tcamera.android.gallery.AsyncBitmapTask;
import com.meltavex.tcamera.android.utils.CameraPrefs;

class FilterLoadTask extends AsyncBitmapTask<Void, Void, Void> {
  final CameraActivity activity;
  boolean stampEnabled = false;

  public FilterLoadTask(CameraActivity activity, boolean stampEnabled) {
    this.activity = activity;
    this.stampEnabled = stampEnabled;
    // The activity's stickerDao is replaced as soon as the task is built, before it runs.
    activity.stickerDao = new DystickerChirdDao();
  }

  @Override
  protected Void doInBackground(Void... params) {
    activity.appliedStickers = activity.stickerDao.getAll(activity.context);
    activity.stickerGroups = activity.stickerDao.getRecent(activity.context);
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    // Clicks only when the activity's from value is 1, stamps were enabled at construction, and
    // the camera prefs say this is not the first camera opening.
    if (this.activity.from == 1 && stampEnabled && !new CameraPrefs(TCameraApplication.getContext()).isFirstOpenCamera()) {
      activity.findViewById(R.id.stamp_button).performClick();
    }
  }
}
