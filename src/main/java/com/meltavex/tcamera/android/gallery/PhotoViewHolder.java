/*
 * Caches the views of one grid cell so PhotoGridAdapter can rebind recycled cells;
 * GalleryItemClickListener reads the same holder back from the cell's tag.
 */
package com.meltavex.tcamera.android.gallery;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.tcamera.android.img.recycling.view.RoundedImageView;

class PhotoViewHolder {
    RoundedImageView thumbImage;
    ImageView checkBox;
    ImageView shadowImage;    
    ImageView cameraButton;
    RelativeLayout videoBottomMask;
    ImageView videoMask;
    TextView durationText;
    final GalleryActivity activity;

    PhotoViewHolder(GalleryActivity activity){
        this.activity = activity;
    }
}
