/*
 * Callback that receives one loaded page of gallery items and its page number.
 */
package com.meltavex.tcamera.android.gallery;

import java.util.ArrayList;

public interface LoadListener {

    public void onLoaded(ArrayList paths, int page);
}
