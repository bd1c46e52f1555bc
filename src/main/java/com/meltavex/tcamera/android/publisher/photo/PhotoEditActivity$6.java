package com.meltavex.tcamera.android.publisher.photo;

import android.util.Log;
import android.view.View;

import com.meltavex.filter.gpuimage.FilterMode;
import com.meltavex.filter.gpuimage.util.CameraSettings;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.publisher.ComboEffect;
import com.meltavex.tcamera.android.publisher.view.AdapterListView;
import com.meltavex.tcamera.android.publisher.view.OnItemClickListener;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;

/**
 * Handles taps on the filter strip; every check reads state owned by the enclosing activity.
 */
class PhotoEditActivity$6
  implements OnItemClickListener
{
  final PhotoEditActivity activity;

  PhotoEditActivity$6(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterListView parent, View view, int position, long id)
  {
    Log.i("wlf", "mFilterListView  onItemClick");
    // An unusable image gets only a toast; panels stay as they are and no filter state changes.
    if (this.activity.imageInvalid) {
      AppUtils.showToast(this.activity.getResources().getText(R.string.imageIsInvalid), true);
      return;
    }
    this.activity.hidePanels();
    // Taps during loading or processing, or before an editor exists, are dropped after panels are
    // hidden.
    if ((this.activity.imageEditor == null) || (this.activity.imageEditor.isProcessing()) || (this.activity.isLoading)) {
      return;
    }
    FilterMode filterMode = this.activity.filterAdapter.getFilter(position);
    ComboEffect comboEffect = (ComboEffect)this.activity.filterAdapter.getItem(position);
    // Math.random() is below 1.0, so the stored value is an int from 0 to 99.
    double random = Math.random() * 100.0D;
    new CameraSettings(TCameraApplication.getContext()).setRandom((int)random);
    boolean filterChanged;
    // Tapping the current filter counts as no change unless its effect is marked random, which is
    // reapplied each tap.
    if ((this.activity.filterType == filterMode) && ((comboEffect == null) || (!comboEffect.filterIsRandom))) {
      PhotoEditActivity.access$7100(this.activity, true);
      filterChanged = false;
    } else {
      this.activity.filterType = filterMode;
      this.activity.filterItem = comboEffect;
      PhotoEditActivity.access$6400(this.activity, position);
      PhotoEditActivity.access$7100(this.activity, false);
      this.activity.isDirty = true;
      filterChanged = true;
    }
    // NORMAL is the only filter mode that turns filtering off.
    if (this.activity.filterType == FilterMode.NORMAL) {
      this.activity.useFilter = false;
    } else {
      this.activity.useFilter = true;
    }
    if (filterChanged) {
      // Scroll so that the tapped filter item sits in the middle of the screen
      this.activity.filterList.scrollToOffset(view.getLeft() - DeviceInfo.shortSide / 2 + this.activity.filterItemWidth / 2, 300, true);
    }
  }
}
