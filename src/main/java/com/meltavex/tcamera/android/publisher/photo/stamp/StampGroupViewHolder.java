/*
 * Caches the views of one StampGroupAdapter row, its name and count labels, image strip, four
 * thumbnails, status icon and use label, so they are looked up once per inflated row.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;

class StampGroupViewHolder {
    TextView nameView;
    TextView countView;
    LinearLayout imageLayout;
    AutoAttachRecyclingImageView image1;
    AutoAttachRecyclingImageView image2;
    AutoAttachRecyclingImageView image3;
    AutoAttachRecyclingImageView image4;
    ImageView statusIcon;
    TextView useView;
}
