/*
 * Holds a tab's container and name views, stored as the tab view's tag for reuse.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.widget.LinearLayout;
import android.widget.TextView;

class TabViewHolder {
    LinearLayout container;
    TextView nameView;
}
