/*
 * Loads the device's images and videos from MediaStore on a worker thread and delivers one page at
 * a time to a LoadListener on the main thread. run calls queryImages first, which reads one page
 * of images newest first and sets the lower end of the video date window. Then, depending on mode,
 * it calls queryVideos, which reads videos inside that window and moves its upper end down, and
 * the two lists are merged and sorted by date taken. The paging fields page, lowerBound and
 * upperBound persist between runs, and resetPaging or setAlbumIds start over. The filters set
 * through setAlbumIds, setExistingModels, setExcludedModels and setIdList are read by the worker
 * thread without synchronization.
 */
package com.meltavex.tcamera.android.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.img.BitmapUtils;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class PhotoLoader implements Runnable {
    /**
     * Set by reload before it starts a thread and at the start of run, and cleared only inside
     * the posted callback, and only when a
     * listener is set; with a null listener reload stays blocked for good.
     */
    boolean loading;
    /**
     * Result list handed to the listener; queryImages replaces it in every mode but 3, while mode
     * 3 clears and refills the same list object.
     */
    ArrayList photos = new ArrayList();
    /**
     * Image page number, starting at 1; reload increments it before each new run, and queryImages
     * turns it into a row offset of (page - 1) * PAGE_SIZE.
     */
    int page = 1;
    /**
     * Rows per image page, used as the SQL limit.
     */
    private static int PAGE_SIZE = 100;
    /**
     * 3 loads only videos, 1 loads images then videos, and any other value loads only images.
     */
    private int mode;
    /**
     * Bucket ids to load from; null or empty means every album.
     */
    private ArrayList albumIds = new ArrayList();
    /**
     * Copy of models the caller already holds; a matching image id marks the item selected, and
     * the same path under another id drops it.
     */
    private ArrayList existingModels = null;
    /**
     * Models whose original, display or location path removes an image from the result.
     */
    private ArrayList excludedModels = null;
    /**
     * Paths whose videos are marked selected.
     */
    private ArrayList idList = null;
    LoadListener listener;
    /**
     * Exclusive date-taken window for videos: images move the lower end to their oldest row, and
     * each video query moves the upper end to its oldest video, so the next page returns only
     * older ones.
     */
    private long lowerBound = 0;
    private long upperBound = Long.MAX_VALUE;
    /**
     * Bound to the main looper so onLoaded runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Orders items newest first by date taken; comparing with < and > rather than subtracting
     * keeps a long overflow from flipping the sign, e.g. dates 5 and 9 give 1, so the item with 9
     * comes first.
     */
    Comparator photoComparator = new Comparator<PhotoItem>() {
    	@Override
        public int compare(PhotoItem item1, PhotoItem item2) {
        	return compareItems(item1, item2);
        }
        private int compareItems(PhotoItem item1, PhotoItem item2) {
            if (item1.getDateTaken() < item2.getDateTaken()) {
                return 1;
            } else if (item1.getDateTaken() > item2.getDateTaken()) {
                return -1;
            }
            return 0;
        }
    };

    public PhotoLoader(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Packs the calendar day of a time, in the default time zone, into a yyyymmdd number;
     * Calendar.MONTH is zero-based, hence the + 1, so year Y with MONTH 10 and DATE 7 gives Y *
     * 10000 + 1107.
     */
    private long toDateKey(long dateTaken) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateTaken);
        long dateKey = cal.get(Calendar.YEAR) * (long) 10000;
        dateKey += (cal.get(Calendar.MONTH) + 1) * 100;
        dateKey += cal.get(Calendar.DATE);
        return dateKey;
    }

    /**
     * Appends the videos to the images in place and sorts the whole list newest first;
     * Collections.sort is stable, so an image and a video with the same date keep the image first.
     */
    private void mergeAndSort(ArrayList paths, ArrayList videoPaths) {
		paths.addAll(videoPaths);
		Collections.sort(paths, photoComparator);
	}

    /**
     * True when an existing model has this item's path but a different id, meaning the same file
     * is already held under another id, so queryImages skips the row.
     */
    private boolean isInExisting(PhotoItem item) {
        if (existingModels != null && existingModels.size() > 0) {
            for (Iterator itr = existingModels.iterator(); itr.hasNext();) {
                PhotoInfoModel model = (PhotoInfoModel) itr.next();
                if (model.originalPath.equals(item.getPath()) && !model.id.equals("" + item.getImageId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches the path against each non-null excluded model's original, display and location paths
     * and returns true on the first equal one; with no excluded models nothing is excluded.
     */
    private boolean isExcluded(String path) {
        boolean isExcluded = false;
        if (excludedModels != null && excludedModels.size() > 0) {
            for (Iterator<PhotoInfoModel> i = excludedModels.iterator(); i.hasNext();) {
                PhotoInfoModel itemModel = (PhotoInfoModel) i.next();
                if (itemModel == null) {
                    continue;
                }
                if (itemModel.originalPath != null && itemModel.originalPath.equals(path)) {
                    return true;
                }
                if (itemModel.displayPath != null && itemModel.displayPath.equals(path)) {
                    return true;
                }
                if (itemModel.location != null && itemModel.location.equals(path)) {
                    return true;
                }
            }
        }
        return isExcluded;
    }

    /**
     * Returns to the first image page and opens the video window fully, so the next run starts
     * from the newest media.
     */
    private void resetPaging() {
        lowerBound = 0;
        upperBound = Long.MAX_VALUE;
        page = 1;
    }

    /**
     * Reads videos whose date taken lies strictly inside the window, newest first, keeping only
     * files that exist in a selected album and have a non-null bucket id.
     */
    private ArrayList queryVideos() {
        ArrayList videoMetaInfos = new ArrayList();
        ContentResolver contentResolver = TCameraApplication.getContext().getContentResolver();

        final String[] projection2 = new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.SIZE };
        // Both ends are exclusive, so after a page, a video dated exactly at upperBound is not
        // returned again.
        String where_2 = MediaStore.Video.Media.DATE_TAKEN + " > ? AND " + MediaStore.Video.Media.DATE_TAKEN + " < ?";
        String select_2[] = new String[] { "" + lowerBound, "" + upperBound };
        // 设置排序信息
        String order_2 = MediaStore.Images.Media.DATE_TAKEN + " desc";
        Log.d("media_load", "projection_2:" + projection2 + " , where_2:" + where_2 + " , START:" + lowerBound
                + " , END :" + upperBound);

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection2, where_2, select_2,
                    order_2);
            while (cursor != null && cursor.moveToNext()) {
                int imgIdIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int durationIdIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int absPathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int dateTakenIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int albumIdIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                int albumNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int videoSize = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                int imgId = cursor.getInt(imgIdIndex);
                String absPath = cursor.getString(absPathIndex);
                Long dateTaken = cursor.getLong(dateTakenIndex);
                Log.d("media_load", "dateTaken:=" + dateTaken);
                // A date taken in the future is stored as -1, which sorts it after every dated
                // item in mergeAndSort.
                if (dateTaken > System.currentTimeMillis()) {
                    dateTaken = -1L;
                }
                String albumId = cursor.getString(albumIdIndex);

                // Albums are filtered row by row here rather than in the query; the loop checks
                // every id and keeps the row only on an exact string match.
                if (null != albumIds && !albumIds.isEmpty()) {
                    boolean needed = false;
                    for (int i = 0; i < albumIds.size(); i++) {
                        String strAlbumId = (String) albumIds.get(i);
                        Log.i("xw", "albumId:" + albumId + "  " + "strAlbumId:" + strAlbumId);
                        if (strAlbumId.equals(albumId)) {
                            needed = true;
                        }
                    }
                    if (!needed) {
                        continue;
                    }
                }

                String albumName = cursor.getString(albumNameIndex);
                if (new File(absPath).exists()) {
                    ImageMetaInfo videoMetaInfo = new ImageMetaInfo();
                    videoMetaInfo.setImageId(imgId);
                    videoMetaInfo.setDateTaken(dateTaken);
                    videoMetaInfo.setVideo(true);
                    // Rows without a bucket id are dropped; description holds the album id, start
                    // time the duration and end time the size in bytes.
                    if (albumId != null) {
                        videoMetaInfo.setDescription(albumId);
                        videoMetaInfo.setPath(absPath);
                        videoMetaInfo.setStartTime(cursor.getLong(durationIdIndex));
                        videoMetaInfo.setEndTime(cursor.getLong(videoSize));
                        // A video is marked selected only when its path is found in idList; with
                        // no idList every video is unselected.
                        if (idList != null && idList.size() > 0) {
                            int idIndex = BitmapUtils.indexOfPath(absPath, idList);
                            Log.i("xw", "idIndex:" + idIndex);
                            if (idIndex != -1) {
                                videoMetaInfo.setSelected(true);
                            } else {
                                videoMetaInfo.setSelected(false);
                            }
                        } else {
                            videoMetaInfo.setSelected(false);
                        }
                        videoMetaInfos.add(videoMetaInfo);
                    }
                }
            }

            // Rows come newest first, so the last one is the oldest and becomes the new upper end.
            if (videoMetaInfos != null && videoMetaInfos.size() > 0) {
                upperBound = ((PhotoItem) videoMetaInfos.get(videoMetaInfos.size() - 1)).getDateTaken();
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // close sits in its own try because cursor is still null when query throws; that
            // exception, like any from close, is only printed.
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return videoMetaInfos;
    }

    /**
     * Reads one page of images larger than 10 KB from the selected albums, newest first, and turns
     * the usable rows into PhotoItems, skipping or marking rows against the existing and excluded
     * models.
     */
    private ArrayList queryImages() {
        ArrayList imgMetaInfos = new ArrayList();

        // Null and empty album lists both mean all albums.
        boolean allAlbum = null == albumIds || albumIds.isEmpty();

        ContentResolver contentResolver = TCameraApplication.getContext().getContentResolver();
        final String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.BUCKET_ID };

        // The limit and offset ride on the sort-order string; page 3 gives offset 200, which is
        // rows 201 to 300.
        String order = MediaStore.Images.Media.DATE_TAKEN + " desc limit " + PAGE_SIZE + " offset " + (page - 1)
                * PAGE_SIZE;
        String where = null;
        String select[] = null;
        if (allAlbum) {
            where = "(" + MediaStore.Images.Media.SIZE + "> 10 * 1024)";
        } else {
            // 设置查询地点
            where = "(((";
            // Builds one ? per album id: two ids give (((bucket_id = ?) OR (bucket_id = ?)) AND
            // (_size> 10 * 1024)), and the ids are joined with commas and split again to form the
            // matching selection arguments.
            String selected = "";
            for (int i = 0; i < albumIds.size(); i++) {
                String id = (String) albumIds.get(i);
                if (i != albumIds.size() - 1) {
                    where += (MediaStore.Images.Media.BUCKET_ID + " = ?) OR (");
                    selected += (id + ",");
                } else {
                    where += (MediaStore.Images.Media.BUCKET_ID + " = ?)) AND (" + MediaStore.Images.Media.SIZE + "> 10 * 1024))");
                    selected += id;
                }
            }
            select = selected.split(",");
            Log.d("media_load", "projection_2:" + projection + " , where_2:" + where + " , select_2:" + select
                    + " , order_2:" + order);
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, select, order);
            long oldestDate = 0;
            while (cursor != null && cursor.moveToNext()) {
                int imgIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int absPathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int dateTakenIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                int albumIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);

                int imgId = cursor.getInt(imgIdIndex);
                String absPath = cursor.getString(absPathIndex);
                Long dateTaken = cursor.getLong(dateTakenIndex);
                // Taken before any filter, so skipped rows still count toward the oldest date of
                // the page.
                oldestDate = dateTaken;
                String albumId = cursor.getString(albumIdIndex);

                // GIF files and rows without a path are left out.
                if (TextUtils.isEmpty(absPath) || absPath.toLowerCase().endsWith(".gif")) {
                    AppUtils.log("absPath is empty, imgId is " + imgId);
                    continue;
                }
                if (!new File(absPath).exists()) {
                    AppUtils.log("file not exist, imgId is " + imgId);
                    continue;
                }

                PhotoItem imgMetaInfo = new PhotoItem();
                // An id of -1 gets one more try by looking the path up; if that also gives -1, the
                // row is skipped.
                if(imgId==-1){
                    AppUtils.log("item.getId() == -1, imgId is " + imgId);
                    imgId = ImageCompressor.getImageIdByPath(TCameraApplication.getContext(), absPath);
                }
                if(imgId==-1){
                    AppUtils.log("getview   item.getId() == -1, imgId is " + imgId);
                    continue;
                }
                imgMetaInfo.setImageId(imgId);
                AppUtils.log("albumId is " + albumId + ", imgId is " + imgId + ", imgPath is " + absPath);
                imgMetaInfo.setDateTaken(dateTaken);
                // setDuration receives the yyyymmdd day key from toDateKey.
                imgMetaInfo.setDuration(toDateKey(dateTaken));

                if (albumId != null) {
                    imgMetaInfo.setDescription(albumId);
                }
                imgMetaInfo.setPath(absPath);

                // The path is set before this check because both tests read it.
                if (isInExisting(imgMetaInfo) || isExcluded(absPath)) {
                    continue;
                }
                // An image whose id is in the existing models is marked selected, shown under that
                // model's original path, and the model's tag is set to the album id; the copy made
                // in setExistingModels holds the same model objects, so the caller sees the tag.
                if (existingModels != null && existingModels.size() > 0) {
                    int idIndex = BitmapUtils.indexOfId(imgId, existingModels);
                    if (idIndex != -1) {
                        String path = ((PhotoInfoModel) existingModels.get(idIndex)).originalPath;
                        AppUtils.logDebug("absPath=" + absPath + " path=" + path);
                        imgMetaInfo.setSelected(true);
                        imgMetaInfo.setPath(path);
                        ((PhotoInfoModel) existingModels.get(idIndex)).tag = albumId;
                    }
                }
                imgMetaInfos.add(imgMetaInfo);
            }
            // Records the oldest image date in this page as the video window's lower end, so
            // videos older than the loaded images are held back until a later page. With no
            // rows left the lower end drops to 0 so all older videos are returned.
            lowerBound = oldestDate;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return imgMetaInfos;
    }

    /**
     * Starts the next page unless a load is in flight; page is bumped before the thread starts, so
     * the first reload asks for page 2, offset 100.
     */
    public void reload() {
        if (loading) {
            return;
        }
        loading = true;
        page++;
        Thread t = new Thread(this);
        t.start();
    }

    public void setMode(int m) {
        mode = m;
    }

    /**
     * Copies the ids and resets paging, so the next load starts from the newest media in the new
     * albums; null selects all albums.
     */
    public void setAlbumIds(ArrayList ids) {
        if (ids != null) {
            albumIds = new ArrayList();
            albumIds.addAll(ids);
            resetPaging();
        } else {
            albumIds = null;
            resetPaging();
        }
    }

    /**
     * Runs a load on a new thread without checking loading or changing page, so it reloads the
     * current page.
     */
    public void startLoading() {
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * A null argument leaves the earlier list in place; otherwise the list is copied, so later
     * changes to the caller's list do not reach this loader.
     */
    public void setExistingModels(ArrayList existingModels) {
        if (existingModels != null) {
            this.existingModels = new ArrayList();
            this.existingModels.addAll(existingModels);
        }
    }

    /**
     * Same rule as setExistingModels: null keeps the earlier list.
     */
    public void setIdList(ArrayList idList) {
        if (idList != null) {
            this.idList = new ArrayList();
            this.idList.addAll(idList);
        }
    }

    /**
     * Same rule as setExistingModels: null keeps the earlier list.
     */
    public void setExcludedModels(ArrayList currentMedias) {
        if (currentMedias != null) {
            this.excludedModels = new ArrayList();
            this.excludedModels.addAll(currentMedias);
        }
    }

    @Override
    public void run() {
        // Sets loading itself, so a load started by startLoading also blocks reload.
        loading = true;
        photos.clear();
        // mode 3 loads videos only; mode 1 loads images and videos
        if (mode != 3) {
            photos = queryImages();
        }
        // Images are queried first because they set lowerBound, which limits the videos queried
        // next.
        if (mode == 1 || mode == 3) {
            ArrayList videoPaths = queryVideos();
            mergeAndSort(photos, videoPaths);
        }
        // Results are handed over on the main thread, and loading is cleared there after onLoaded,
        // so reload cannot start a new run while the listener is still reading photos.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoaded(photos, page);
                    loading = false;
                }
            }
        });
    }
}
