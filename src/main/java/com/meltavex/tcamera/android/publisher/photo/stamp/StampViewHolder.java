/*
 * Caches one StampAdapter row's views, kept as the row's tag. Which of the thumbnail, badge icon
 * and selection cover are set depends on the row's view type, and the unset ones stay null.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;
import android.widget.ImageView;

import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;

class StampViewHolder {
    AutoAttachRecyclingImageView stampImage;
    ImageView stampIcon;
    View cover;
    final StampAdapter adapter;

    StampViewHolder(StampAdapter adapter) {
        this.adapter = adapter;
    }
}
