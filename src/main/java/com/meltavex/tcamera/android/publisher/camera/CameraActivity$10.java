package com.meltavex.tcamera.android.publisher.camera;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.oplog.OpLog;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.publisher.view.AdapterListView;
import com.meltavex.tcamera.android.publisher.view.OnItemClickListener;
import com.meltavex.tcamera.android.utils.CameraPrefs;

import java.util.Iterator;

/**
 * Click handler for the sticker child list. It resolves the download state of the tapped sticker,
 * then updates the hand guides.
 */
class CameraActivity$10 implements OnItemClickListener {
    final CameraActivity activity;

    CameraActivity$10(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterListView listView, View view, int position, long id) {

        // The bounds check skips taps at positions past the end of the list, and skips them when
        // the list is null.
        if (this.activity.chirdInfos != null && this.activity.chirdInfos.size() > position) {
            // This is set before any state change, and the download listener reads it when
            // deciding whether to auto-apply.
            this.activity.recordingEnabled.set(true);
            DystickerChirdInfo info = (DystickerChirdInfo) this.activity.chirdInfos.get(position);
            if (info != null) {
                DystickerChirdInfo downloaded;
                Iterator iterator;
                // If this sticker is already among the applied ones, it is treated as ready (state
                // 3) and reuses that zip path.
                if (this.activity.appliedStickers != null && this.activity.appliedStickers.size() > 0) {
                    iterator = this.activity.appliedStickers.iterator();

                    while (iterator.hasNext()) {
                        downloaded = (DystickerChirdInfo) iterator.next();
                        // Stickers are matched by chartId, not by object identity, and only the
                        // first match is taken.
                        if (downloaded.chartId == info.chartId) {
                            info.downloadState = 3;
                            info.zipPath = downloaded.zipPath;
                            break;
                        }
                    }
                }

                // An allDownloaded item clears the selection with -1 and reapplies the active
                // stickers instead of applying this one.
                if (info.allDownloaded) {
                    info.downloadState = 2;
                    this.activity.stampChildAdapter.setSelectedIndex(-1);
                    this.activity.reapplyActiveStickers();
                } else if (info.downloadState == 1) {
                    this.activity.fetchSticker(info, false);
                } else if (info.downloadState == 3) {
                    this.activity.applySticker(info);
                    // The adapter is null-checked here, but setSelectedIndex on line 69 runs
                    // without that check.
                    if (this.activity.stampChildAdapter != null) {
                        this.activity.stampChildAdapter.setSelectedIndex(position);
                        OpLog.forKey("Td").action("Ba").detail(info.chartName).commit();
                    }
                }

                if (this.activity.stampChildAdapter != null) {
                    this.activity.stampChildAdapter.notifyDataSetChanged();
                }
            }
        }

        // The group guide is hidden and its first-open flag cleared whenever a child item is
        // tapped, even when the position was out of range.
        this.activity.findViewById(R.id.stamp_hand_guide_layout).setVisibility(View.GONE);
        (new CameraPrefs(TCameraApplication.getAppContext())).setFirstOpenCameraStampGroup(false);
        if ((new CameraPrefs(TCameraApplication.getAppContext())).isFirstOpenCameraStampChild()) {
            this.activity.findViewById(R.id.stamp_blank_guide_layout).setVisibility(View.VISIBLE);
            Animation guideHand = AnimationUtils.loadAnimation(this.activity.context, R.anim.camera_guide_anim);
            this.activity.stampChildGuide.startAnimation(guideHand);
        }

        if ((new CameraPrefs(TCameraApplication.getAppContext())).isFirstOpenCameraStampChild()) {
            this.activity.findViewById(R.id.stamp_blank_guide_layout).setVisibility(View.VISIBLE);
            Animation guideHand = AnimationUtils.loadAnimation(this.activity.context, R.anim.camera_guide_anim);
            this.activity.stampChildGuide.startAnimation(guideHand);
        }
    }
}
