package com.meltavex.tcamera.android.publisher.photo;

/**
 * Reports the index the user selected.
 */
public interface IndexCallback {
    void onSelected(int index);
}
