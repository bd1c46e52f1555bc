/*
 * Keeps the activity's stamp pool and group cache in step with stamp data sent as intent extras.
 * With "addStamp", that stamp is moved or inserted in stampPool at a slot chosen by its
 * limited-time flag, and the adapter is refreshed. With "changeStamp", the stamp goes to
 * addStampFromLibrary. With "stamp_group", its first stamp is added to the pool if absent, and the
 * list may be cached and scrolled to. Each extra is checked on its own, so one intent can carry
 * any mix of them.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltavex.tcamera.android.publisher.stampdownload.StampManager;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.util.ArrayList;

class PhotoEditActivity$4 extends BroadcastReceiver
{
  final PhotoEditActivity activity;

  PhotoEditActivity$4(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Stamp addedStamp = (Stamp)intent.getParcelableExtra("addStamp");
    if (addedStamp != null)
    {
      int oldIndex = -1;
      // The scan covers the whole pool, so oldIndex ends at the last equal entry. Removing it
      // makes a re-sent stamp move instead of appearing twice.
      for (int index = 0; index < this.activity.stampPool.size(); index++)
      {
        if (addedStamp.equals(this.activity.stampPool.get(index)))
          oldIndex = index;
      }
      if (oldIndex != -1)
        this.activity.stampPool.remove(oldIndex);
      // A limited-time stamp goes before the first entry with status 3. Other stamps go before the
      // first entry after index 0 whose limitedTimeFlag is 0. With no such slot, insertIndex is -1
      // and the stamp is appended to the end of the pool.
      int insertIndex = 0;
      while (true)
      {
        if (insertIndex >= this.activity.stampPool.size())
        {
          insertIndex = -1;
          break;
        }
        // Example: the pool is [A(flag 1), B(flag 1), C(flag 0)] and the new stamp is not limited.
        // Index 0 is skipped, B does not match, and C matches, so the stamp goes in at index 2.
        Stamp stamp = (Stamp)this.activity.stampPool.get(insertIndex);
        // 限时贴纸插在第一个状态为 3 的贴纸处，其余插在首位之后第一个非限时贴纸处
        if (addedStamp.limitedTimeFlag == 1 ? stamp.status == 3 : insertIndex != 0 && stamp.limitedTimeFlag == 0)
          break;
        insertIndex++;
      }
      if (insertIndex != -1)
        this.activity.stampPool.add(insertIndex, addedStamp);
      else
        this.activity.stampPool.add(addedStamp);
      AppUtils.debug("插入贴纸位置为：" + insertIndex);
      this.activity.stampAdapter.setStamps(this.activity.stampPool);
    }
    Stamp changedStamp = (Stamp)intent.getParcelableExtra("changeStamp");
    if (changedStamp != null)
      this.activity.addStampFromLibrary(changedStamp);
    ArrayList stampGroup = intent.getParcelableArrayListExtra("stamp_group");
    if ((stampGroup != null) && (stampGroup.size() > 0))
    {
      Stamp groupStamp = (Stamp)stampGroup.get(0);
      long groupId = groupStamp.serverTime;
      if (!StampManager.containsStamp(this.activity.stampPool, groupStamp))
      {
        this.activity.stampPool.add(groupStamp);
        this.activity.stampAdapter.setStamps(this.activity.stampPool);
      }
      // The group's id is its first stamp's serverTime. The list is cached and scrolled to only
      // when the cache is non-empty and lacks that id.
      if ((this.activity.stampGroups.size() > 0) && (!this.activity.stampGroups.containsKey(groupId)))
      {
		  this.activity.stampGroups.put(groupId, stampGroup);
		  this.activity.defaultGroupId = groupId;
		  this.activity.scrollToSelectedGroup();
      }
    }
  }
}
