/*
 * Caches the image view of one group cell, stored in the cell's tag, along with the adapter that
 * created it.
 */
package com.meltavex.tcamera.android.publisher.camera.adapter;

import com.meltavex.tcamera.android.img.recycling.view.RoundedImageView;

class GroupViewHolder {
    RoundedImageView image;
    final DystickerGroupAdapter adapter;

    GroupViewHolder(DystickerGroupAdapter adapter) {
        this.adapter = adapter;
    }
}
