/*
 * Listener told about general updates and about page selections with their direction.
 */
package com.meltavex.tcamera.android.publisher.photo;

public interface StateListener {
    void onUpdate();

    void onPageSelected(int i, boolean isLeftOrRight);
}
