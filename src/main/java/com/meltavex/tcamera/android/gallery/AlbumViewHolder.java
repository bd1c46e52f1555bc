/*
 * Caches the three views of one album row for AlbumListAdapter.
 */
package com.meltavex.tcamera.android.gallery;

import android.widget.TextView;

import com.meltavex.tcamera.android.img.recycling.view.RoundedImageView;

class AlbumViewHolder {
    TextView albumNameView;
    TextView photoCountView;
    RoundedImageView thumbnailView;
}
