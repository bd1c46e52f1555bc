/*
 * Uploads a batch of photos in the background. startUpload needs photoList and activity set first.
 * It picks a compression quality from the network type and compresses each existing original. For
 * each photo it builds a ProductInfo through buildPublishItem, which moves the compressed file
 * into the cache directory. It then builds the JSON request from that file's bytes plus the
 * photo's stamps and filter, and queues the item on the shared HTTP handler. Read failures are
 * logged or shown as a toast rather than thrown.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.gallery.ImageCompressor;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.ProductInfo;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.stampdownload.StampBitmapUtil;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.api.http.HttpResponseHandler;
import com.meltavex.tcamera.api.net.UploadRequestPreparer;
import com.meltavex.tcamera.utils.json.JsonArray;
import com.meltavex.tcamera.utils.json.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PhotoUploadHelper
{
    public ImageCompressor galleryUtil;

    /**
     * Photos to upload; the index passed to buildUploadRequest refers to this list.
     */
    public ArrayList<PhotoInfoModel> photoList;

    public Activity activity;

    public String logTag = "PhotoUploadHelper";

    /**
     * Returns the whole file as bytes, or null after a toast when opening or reading fails; the
     * stream is closed in every case.
     */
    private byte[] readFileBytes(String path) {
        byte[] photoData = null;
        String photoFullPath = path;
        InputStream fis = null;
        try {
            fis = TCameraApplication.getContext().getContentResolver()
                    .openInputStream(Uri.parse("file://" + photoFullPath));
            photoData = AppUtils.readBytes(fis);
        }
        catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast("图片读取失败", false);
        }
        finally {
            AppUtils.closeQuietly(fis);
        }
        return photoData;
    }

    /**
     * Reads the entire file just to count its bytes; returns 0 when the file is missing or nothing
     * is read.
     */
    private int getFileSize(final String path) {
        InputStream fis = null;
        try {
            fis = TCameraApplication.getContext().getContentResolver()
                    .openInputStream(Uri.parse("file://" + path));
            byte[] buffer = AppUtils.readBytes(fis);
            return buffer == null ? 0 : buffer.length;
        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        finally {
            AppUtils.closeQuietly(fis);
        }
        return 0;
    }

    /**
     * Returns the text after the last slash, so "/sdcard/a.jpg" gives "a.jpg"; a path without a
     * slash gives null.
     */
    private final String getFileName(String pathandname) {

        int start = pathandname.lastIndexOf("/");
        if (start != -1 ) {
            return pathandname.substring(start + 1);
        }
        else {
            return null;
        }

    }

    public ProductInfo buildPublishItem(
            Long publishId, String title, String filePath,
            int rotation, String filterValue, String filterKey,
            String filePath2,
            int photoIndex, int allOptions,
            String description,
            String rateUserId,
            String userids) throws FileNotFoundException {
        // Id and create time come from the object returned here; the id also prefixes the cached
        // file name below.
        ProductInfo photoInfo = ApiClient.newUploadPhotoRequest(publishId);

        photoInfo.setId(photoInfo.getId());
        photoInfo.setType(24);
        photoInfo.setCreateTime(photoInfo.getCreateTime());
        photoInfo.title = title;

        photoInfo.setName(filePath);
        // Width, height and duration carry the rotation, the 1-based photo index and allOptions,
        // not pixel sizes.
        photoInfo.setWidth(rotation);
        photoInfo.setHeight(photoIndex);
        photoInfo.setDuration(allOptions);
        // Optional fields are set only when non-null, so a null keeps whatever the request object
        // already holds.
        if (description != null) {
            photoInfo.description = description;
        }
        if (rateUserId != null) {
            photoInfo.author = rateUserId;
        }
        if (userids != null) {
            photoInfo.source = userids;
        }

        DecimalFormat df = new DecimalFormat("0.00");
        // Measured before the move below, in megabytes with two decimals: 1572864 bytes gives 1.5,
        // stored as "1.50" in the thumb path field.
        double fileSize = (double) getFileSize(filePath) / (1024 * 1024);
        photoInfo.setThumbPath(df.format(fileSize));

        photoInfo.setFilePath2(filePath2);

        // Moves the file into the cache directory under "<id>_<name>" so later reads go through
        // the new name; if the move fails, the item keeps pointing to the source file.
        String filename = getFileName(filePath);
        if (filename != null) {
            File oldFile = new File(filePath);
            String newName = ImageCompressor.getCacheDirectory() +
                    photoInfo.getId() + "_" + filename;
            if (oldFile.renameTo(new File(newName))) {
                photoInfo.setName(newName);
            }
        }
        else {
            photoInfo.setName(filePath);
        }
        return photoInfo;
    }

    /**
     * Returns an empty JsonObject when the file named by the item cannot be read; otherwise it
     * builds the upload body from its bytes and the stamps and filter of photoList[index].
     */
    public JsonObject buildUploadRequest(int index, ProductInfo photoInfo) {
        JsonObject jsonRequest = new JsonObject();
        byte[] photoData = readFileBytes(photoInfo.getName());
        if (photoData == null) {
            AppUtils.logWithTag(logTag, "缓存读取失败");
        }

        if (photoData != null) {
            jsonRequest = ApiClient.buildUploadRequest(
                    Long.valueOf(0), Long.valueOf(0), 1,
                    photoData, 0, 0, 0,
                    "", "-1",
                    "", "", 0, 0, 0L, "", 0,
                    joinStampText(photoList.get(index).stamps),
                    StampBitmapUtil.getFilterName((photoList.get(index).privacy)));
        }
        return jsonRequest;
    }

    /**
     * Joins the upload parameters of each non-null stamp into a JSON array string; a null or empty
     * list gives an empty string.
     */
    public String joinStampText(ArrayList<Stamp> stamps) {
        JsonArray jsonarray = new JsonArray();
        if (stamps != null && stamps.size() > 0) {
           for (Stamp s : stamps) {
               if (s != null) {
                   jsonarray.add(s.toUploadParams());
               }
           }
            return jsonarray.toJsonString();
        }
        return "";
    }



    /**
     * Returns at once; compression, request building and queuing all happen on a new thread, one
     * item per photo whose original file exists.
     */
    public void startUpload(final ResultCallback listener) {
        galleryUtil = new ImageCompressor();

        new Thread(new Runnable() {
            public void run() {
                try {
                    if (photoList.size() > 0) {
                        // Quality 2 is the default; a Wi-Fi, 4G or 3G connection selects 1, which
                        // is passed on as the boolean quality == 1.
                        int quality = 2;
                        if (AppUtils.isWifi(activity) || AppUtils.is4G(activity)
                                || AppUtils.is3G(activity)) {
                            quality = 1;
                        }

                        AppUtils.log(
                                "InputPublisherFragment::------ quality is " + quality);

                        int allOptions = 0;
                        StringBuilder originalPathBuilder = new StringBuilder(
                                photoList.get(0).originalPath);
                        for (int i = 1; i < photoList
                                .size() && i <= 9; ++i) {
                            originalPathBuilder.append(",")
                                    .append(photoList.get(i).originalPath);
                        }
                        // True for up to nine photos; it is passed to every compression call.
                        boolean isMulti = photoList != null
                                && photoList.size() <= 9;

                        int rotation = 0;

                        for (int i = 0; i < photoList.size(); i++) {

                            String originalPath = photoList.get(i).originalPath;

                            ArrayList<Stamp> stamps =  photoList.get(i).stamps;
                            // A missing original is logged and skipped, so it produces no upload;
                            // later photos keep their own i + 1 index.
                            if (!new File(originalPath).exists()) {
                                AppUtils.log(
                                        "InputPublisherFragment::------ file is not exist, originalPath is "
                                                + originalPath);
                                continue;
                            }

                            String displayPath = photoList.get(i).displayPath;
                            // File name of the display path: "/a/b/c.jpg" gives "c.jpg", and a
                            // path without a slash is used whole.
                            final String localPath = displayPath
                                    .substring(displayPath.lastIndexOf("/") + 1);

                            // Returns the compressed file's path, which becomes the item's name
                            // and may be moved into the cache directory by buildPublishItem.
                            String filePath2 = galleryUtil.compressAndSave(
                                    System.currentTimeMillis(),
                                    originalPath, quality == 1,
                                    true, isMulti);


                            ProductInfo photoInfo = null;
                            try {
                                // The arguments map as follows: the display file name becomes the
                                // title and the compressed file the name, the first photo's
                                // category goes to filePath2, i + 1 is the photo index, the
                                // caption is the description, the stamp JSON is the author and the
                                // filter name is the source. The publish id is the current time.
                                photoInfo = buildPublishItem(Long.valueOf(System.currentTimeMillis()), localPath, filePath2,
                                        rotation, null, null,
                                        photoList.get(0).category,
                                        i + 1, allOptions,
                                        photoList.get(i).caption,
                                        photoList.get(i).stamps != null ? joinStampText(photoList.get(i).stamps) : "",
                                        StampBitmapUtil.getFilterName((photoList.get(i).privacy))
                                );
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                            // Reads the compressed file by the item's name, which may have been
                            // moved, so this must come after buildPublishItem.
                            JsonObject jsonRequest = buildUploadRequest(i, photoInfo);

                            photoInfo.setRequest(jsonRequest);

                            new UploadRequestPreparer().prepare(jsonRequest);
                            if (listener != null) {
                                photoInfo.setCallback(listener);
                            }
                            HttpResponseHandler.getInstance().enqueue(photoInfo);
                        }
                    }
                }
                catch (OutOfMemoryError e) {
                    // Only OutOfMemoryError is caught here; it ends the loop, so photos after the
                    // failing one are not queued.
                    e.printStackTrace();
                    Log.v("lu", "outmemory");
                    AppUtils.log(
                            "InputPublisherFragment::------ uploadPhoto catch OutOfMemoryError: "
                                    + e.getMessage());

                }
            }
        }).start();
    }

}
