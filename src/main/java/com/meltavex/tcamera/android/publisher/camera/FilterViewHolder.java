/*
 * Holds the child views found in one filter row; FilterAdapter.getView assigns them and reuses
 * them through the row's tag.
 */
package com.meltavex.tcamera.android.publisher.camera;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class FilterViewHolder {
  final FilterAdapter adapter;

  FilterViewHolder(FilterAdapter adapter) {
    this.adapter = adapter;
  }

  TextView title;
  ImageView image;
  ImageView randomIcon;
  View background;
}
