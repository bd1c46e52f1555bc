package com.meltavex.tcamera.android.publisher.view;

import android.view.View;

/**
 * Told when an item of an AdapterListView is pressed and held; returns true when it consumed the
 * long press.
 */
public interface OnItemLongClickListener {

    /**
     * parent, view, position and id as for OnItemClickListener.
     */
    boolean onItemLongClick(AdapterListView parent, View view, int position, long id);
}
