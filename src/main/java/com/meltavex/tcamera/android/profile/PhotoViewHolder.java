/*
 * Holds a row's photo wall view, so a recycled list row can skip findViewById.
 */
package com.meltavex.tcamera.android.profile;

class PhotoViewHolder {
    final ProfilePhotoAdapter adapter;
    ProfilePhotoWallView photoWall;

    PhotoViewHolder(ProfilePhotoAdapter adapter) {
        this.adapter = adapter;
    }
}
