/*
 * Caches the views of one StaticStampAdapter cell. cover is only filled for group cells, and the
 * adapter that built the holder is kept in a final field.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;
import android.widget.ImageView;

import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;

class StaticStampViewHolder {
    View cover ;
    AutoAttachRecyclingImageView stampImage;
	ImageView stampIcon;
	ImageView unselectIcon ;
	ImageView selectIcon ;
    final StaticStampAdapter adapter;

	
	StaticStampViewHolder(StaticStampAdapter staticStampAdapter) {
		adapter = staticStampAdapter;
	}

    
}
