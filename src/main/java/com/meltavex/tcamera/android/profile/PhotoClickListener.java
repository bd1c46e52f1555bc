/*
 * Click callback that takes a photo index; by default it does nothing, so subclasses override it.
 */
package com.meltavex.tcamera.android.profile;

public class PhotoClickListener {
    public void onPhotoClick(int index) {

    }
}
