package com.meltavex.tcamera.android.publisher.camera;

import android.view.View;

import com.meltavex.tcamera.android.publisher.dysticker.DystickerGroupInfo;
import com.meltavex.tcamera.android.publisher.view.AdapterListView;
import com.meltavex.tcamera.android.publisher.view.OnItemClickListener;

class StampGroupClickListener implements OnItemClickListener {

  final CameraActivity activity;

  StampGroupClickListener(CameraActivity cameraActivity) {
    activity = cameraActivity;
  }

  @Override
  public void onItemClick(AdapterListView parent, View view, int position, long id) {
    // Guards against a null list and out-of-range positions; negative positions are not checked.
    if (activity.groupInfos != null && activity.groupInfos.size() > position) {
      DystickerGroupInfo groupInfo = activity.groupInfos.get(position);
      if (groupInfo != null) {
        // The recent group shows stickerGroups directly instead of querying by id.
        if (groupInfo.type == DystickerGroupInfo.TYPE_RECENT) {

          activity.stampChildListView.setVisibility(View.VISIBLE);
          // With no stickerGroups loaded, the child list becomes visible but keeps its old items.
          if (activity.stickerGroups != null) {
            activity.chirdInfos = activity.stickerGroups;
            activity.stampChildAdapter.setItems(activity.chirdInfos);
          }

        } else if (groupInfo.groupId > 0) {
          activity.queryStampChidInfo(groupInfo.groupId);
        }
        if (activity.stampGroupAdapter != null) {
          activity.stampGroupAdapter.setSelectedIndex(position);
          activity.stampGroupAdapter.notifyDataSetChanged();
        }
      }
    }
  }
}
