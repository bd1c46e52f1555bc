package com.meltavex.tcamera.android.publisher.camera;

import android.view.View;

import com.meltavex.filter.gpuimage.util.CameraSettings;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.publisher.ComboEffect;
import com.meltavex.tcamera.android.publisher.view.AdapterListView;
import com.meltavex.tcamera.android.publisher.view.OnItemClickListener;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;

class FilterItemClickListener implements OnItemClickListener {

  final CameraActivity activity;

  FilterItemClickListener(CameraActivity cameraActivity) {
    activity = cameraActivity;
  }

  @Override
  public void onItemClick(AdapterListView parent, View view, int position, long id) {
    // Positions outside the adapter's list are ignored.
    if (activity.filterAdapter.isValidPosition(position)) {

      ComboEffect item = activity.filterAdapter.getFilterItem(position);
      if (item != null) {
        // A random item is reapplied even when already selected, so each tap draws a new random
        // value.
        if (activity.currentFilter != item.filter || item.filterIsRandom) {
          activity.currentFilter = item.filter;
          activity.filterAdapter.setSelectedIndex(position);
          activity.trackFilterChange(item);
          // The value falls in 0 to 99 after the int cast.
          double d = Math.random() * 100;
          CameraSettings setting = new CameraSettings(TCameraApplication.getContext());
          setting.setRandom((int) d);
          // Face data is cleared before the new filter is handed to the camera manager.
          new CameraSettings(TCameraApplication.getContext()).clearFaceData();
          activity.cameraManager.setFilter(activity.currentFilter);
          // center the chosen item: half the short screen side minus half an item
          activity.filterListView.scrollToPosition(position, DeviceInfo.shortSide / 2 - AppUtils.dpToPx(37));
        }
      }
    }
  }
}
