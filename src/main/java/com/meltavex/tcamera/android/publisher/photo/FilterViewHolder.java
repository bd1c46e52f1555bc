/*
 * Caches one filter cell's label, image and overlay views, kept as the view's tag.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class FilterViewHolder {
    TextView label;
    ImageView image;
    View selectedBackground;
}
