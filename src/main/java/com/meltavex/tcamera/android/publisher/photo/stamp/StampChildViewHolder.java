/*
 * Caches the thumbnail view of one StampChildAdapter row, kept as the row view's tag, along with
 * its adapter.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;

class StampChildViewHolder {
    AutoAttachRecyclingImageView image;
    final StampChildAdapter adapter;

    StampChildViewHolder(StampChildAdapter adapter) {
        this.adapter = adapter;
    }
}
