/*
 * Receives the loaded albums and their ids, kept index-aligned, after loading.
 */
package com.meltavex.tcamera.android.gallery;

import java.util.ArrayList;

interface AlbumCallback {

    void onAlbumsLoaded(ArrayList albums, ArrayList albumIds);

}
