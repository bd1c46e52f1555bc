/*
 * Holds the views of one sticker cell, looked up once when the cell is inflated and kept in the
 * cell's tag so recycled cells skip findViewById, plus the adapter that built it.
 */
package com.meltavex.tcamera.android.publisher.camera.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meltavex.tcamera.android.img.recycling.view.RoundedImageView;

class ChildViewHolder {
    RoundedImageView image;
    ImageView downloadIcon;
    ImageView newIcon;
    RelativeLayout downloadingLayout;
    ImageView downloadingIcon;
    ImageView downloadAllIcon;
    final DystickerChildAdapter adapter;

    ChildViewHolder(DystickerChildAdapter adapter) {
        this.adapter = adapter;
    }
}
