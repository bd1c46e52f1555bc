/*
 * Holds the views of one thumbnail cell, found once at inflation and reused through the view tag,
 * plus the adapter that created it.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.view.View;
import android.widget.ImageView;

import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;

class ThumbViewHolder {
    final PhotoEditThumbAdapter adapter;
    AutoAttachRecyclingImageView image;
    View selectedView;
    ImageView addView;
    ImageView deleteView;
    ImageView promptView;

    ThumbViewHolder(PhotoEditThumbAdapter adapter) {
        this.adapter = adapter;
    }
}
