/*
 * Builds the album list from the media store as a task. The background stage groups images by
 * bucket into AlbumItem entries and, for mode 1 or 3, merges video buckets into the same lists.
 * The post-execute stage hands both lists to the callback. albums and albumIds are kept
 * index-aligned, so entry i of each describes the same bucket.
 */
package com.meltavex.tcamera.android.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.utils.CameraPrefs;

import java.io.File;
import java.util.ArrayList;

public class AlbumLoader extends AsyncBitmapTask {

    private AlbumCallback callback;

    private ArrayList albums = new ArrayList();
    private ArrayList albumIds = new ArrayList();
    private int mode;

    @Override
    protected Object doInBackground(Object[] params) {
        loadImageAlbums();
        // Images are loaded first so video rows can merge into image albums of the same bucket.
        if (mode == 1 || mode == 3) {
            loadVideoAlbums();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The callback receives these same list objects, not copies.
        if (callback != null) {
            callback.onAlbumsLoaded(albums, albumIds);
        }
    }

    public AlbumLoader(AlbumCallback callback, int mode) {
        this.callback = callback;
        this.mode = mode;
    }

    /**
     * 加载图片相册列表
     */
    private void loadImageAlbums() {

        // count(*) makes each cursor row report how many files its bucket holds once rows are
        // grouped.
        String[] colums = { "count(*)", MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID, };

        // 统计列  
        ContentResolver cr = TCameraApplication.getAppContext().getContentResolver();
        Cursor cursor = null;
        try {
            // The selection keeps files larger than 10 * 1024 bytes and appends a group by
            // bucket_id, so each row is one bucket; the remaining text is turned into a SQL
            // comment.
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, colums,
                    "_size> 10 * 1024) group by bucket_id-- (",
                    null, null);

            String albumId = null, albumName = null, imgPath = null;
            int id = 0;
            int count = 0;
            // An empty result adds no album; any exception, a null cursor included, ends the scan
            // and keeps the rows already added.
            while (cursor.moveToNext()) {
                int count_Column = cursor.getColumnIndexOrThrow("count(*)");
                int name_Column = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int album_id_Column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int path_Column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int id_Column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

                albumName = cursor.getString(name_Column);
                albumId = cursor.getString(album_id_Column);
                imgPath = cursor.getString(path_Column);
                id = cursor.getInt(id_Column);
                count = cursor.getInt(count_Column);

                // The bucket's folder is the parent directory of the row's file, and that file
                // also serves as the thumbnail.
                AlbumItem item = new AlbumItem(albumId, albumName, new File(imgPath).getParent(), id, imgPath,
                        count);
                albumIds.add(albumId);
                albums.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 加载视频相册列表
     */
    private void loadVideoAlbums() {
        String[] colums = { "count(*)", MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID, };

        // 统计列  
        ContentResolver cr = TCameraApplication.getAppContext().getContentResolver();
        Cursor cursor = null;
        // Sum of every video row's count, across merged and new buckets.
        int totalCount = 0;
        try {
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, colums,
                    "_size> 10 * 1024) group by bucket_id-- (",
                    null, null);
            String albumId = null, albumName = null, imgPath = null;
            int id = 0;
            int count = 0;
            while (cursor.moveToNext()) {
                int count_Column = cursor.getColumnIndexOrThrow("count(*)");
                int name_Column = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int album_id_Column = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);
                int path_Column = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int id_Column = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);

                albumName = cursor.getString(name_Column);
                albumId = cursor.getString(album_id_Column);
                imgPath = cursor.getString(path_Column);
                id = cursor.getInt(id_Column);
                count = cursor.getInt(count_Column);

                AlbumItem item = new AlbumItem(albumId, albumName, new File(imgPath).getParent(), id, imgPath,
                        count);
                totalCount += count;

                // Example: with image ids [A, B] and video rows A with 2 files and C named video
                // with 4, A's totalCount grows by 2, C is inserted at index 0 giving [C, A, B],
                // and totalCount ends at 6.
                if (albumIds != null && albumIds.size() > 0) {
                    // 查看是否已经存在相同的albumId
                    int i;
                    for (i = 0; i < albumIds.size(); i++) {
                        if (((String) albumIds.get(i)).equals(albumId)) {
                            // The bound check keeps a lookup from running past albums if the two
                            // lists differ in length.
                            if (i < albums.size()) {
                                ((AlbumItem) albums.get(i)).totalCount += count;
                            }
                            break;
                        }
                    }

                    // The loop ran to the end without a match, so this bucket is new.
                    if (i == albumIds.size()) {
                        Log.i("yj", "albumId is " + albumId + ", albumName is " + albumName
                                + ", count is " + count);
                        // A bucket named exactly video goes to the front of both lists; a null
                        // name would throw and end the scan.
                        if (albumName.equals("video")) {
                            albumIds.add(0, albumId);
                            albums.add(0, item);
                        } else {
                            albumIds.add(albumId);
                            albums.add(item);
                        }
                    }
                } else {
                    Log.i("yj", "albumId is " + albumId + ", albumName is " + albumName + ", count is "
                            + count);
                    if (albumName.equals("video")) {
                        albumIds.add(0, albumId);
                        albums.add(0, item);
                    } else {
                        albumIds.add(albumId);
                        albums.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Written after the finally block, so it also runs after a failed query and stores the
        // partial sum.
        CameraPrefs.setIntPref("video_count", totalCount);

    }
}
