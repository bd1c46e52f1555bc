package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.widget.ImageView;

import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;

/**
 * Holds the cell views for GroupStampAdapter and StampThemeAdapter items.
 */
public class StampThemeViewHolder {
    AutoAttachRecyclingImageView stampImage;
    ImageView lockIcon;
    ImageView unselectIcon;
    ImageView selectIcon;
}
