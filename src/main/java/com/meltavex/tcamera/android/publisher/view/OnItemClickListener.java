package com.meltavex.tcamera.android.publisher.view;

import android.view.View;

/**
 * Told when an item of an AdapterListView (such as an HListView) is tapped.
 */
public interface OnItemClickListener {

    /**
     * parent is the list that was tapped; position is the item's adapter position.
     */
    void onItemClick(AdapterListView parent, View view, int position, long id);
}
