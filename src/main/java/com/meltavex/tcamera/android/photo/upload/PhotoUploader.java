/*
 * Packs a list of photos into one group upload request and hands it to the shared
 * UploadTaskManager. uploadPhotos picks a quality level from connectivity and compresses each
 * photo that still exists on disk. It adds one image request per file with its caption, stamps
 * JSON and filter name, then records the callback and submits the group. The callback reports the
 * result through notifyUploadMessage, which broadcasts a list refresh and posts a notification.
 */
package com.meltavex.tcamera.android.photo.upload;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meltavex.tcamera.android.gallery.ImageCompressor;
import com.meltavex.tcamera.android.message.NotificationHelper;
import com.meltavex.tcamera.android.message.PushAction;
import com.meltavex.tcamera.android.message.PushMessage;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.stampdownload.StampBitmapUtil;
import com.meltavex.tcamera.android.queue.GroupRequestModel;
import com.meltavex.tcamera.android.queue.QueueCallback;
import com.meltavex.tcamera.android.queue.UploadTaskManager;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.utils.json.JsonArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PhotoUploader {
    private ArrayList<PhotoInfoModel> photos = new ArrayList<PhotoInfoModel>();
    private ImageCompressor gallery;
    String tag = getClass().getName();
    /**
     * Created once per uploader and passed to recordResult, so queue events reach this instance's
     * notifyUploadMessage.
     */
    private QueueCallback callback = new PhotoUploadCallback(this);
    private Context context;

    public PhotoUploader(Context context, ArrayList<PhotoInfoModel> photos) {
        this.photos = photos;
        this.context = context;
    }

    /**
     * 将 PhotoInfoModel 中的 贴纸信息转换成 json 格式
     */
    public String buildStampsString(ArrayList<Stamp> stamps) {
        JsonArray array = new JsonArray();
        // Null stamps are skipped. A null or empty list returns "" rather than "[]".
        if (stamps != null && stamps.size() > 0) {
            for (Stamp stamp : stamps) {
                if (stamp != null) {
                    array.add(stamp.toUploadParams());
                }
            }
            return array.toJsonString();
        } else {
            return "";
        }
    }

    /**
     * 上传 一组照片
     */
    public void uploadPhotos() {

        gallery = new ImageCompressor();
        int quality = 0;
        try {
            if (photos.size() > 0) {
                // Any wifi, mobile or ethernet link gives level 1, otherwise 2. Only level 1 makes
                // the first flag passed to compressAndSave below true.
                if (AppUtils.isWifiConnected(context) || AppUtils.isMobileConnected(context)
                    || AppUtils.isEthernetConnected(context)) {
                    quality = 1;
                } else {
                    quality = 2;
                }

                AppUtils.log(tag + "::------ quality is " + quality);

                // The original paths joined by commas, for example "/a.jpg,/b.jpg", become the
                // group tag. The builder is seeded with the first path, so the loop starts at 1.
                StringBuilder sbr = new StringBuilder(photos.get(0).originalPath);
                for (int i = 1; i < photos.size(); i++) {
                    sbr.append(",").append(photos.get(i).originalPath);
                }

                boolean needWatermark = photos != null;
                GroupRequestModel model = new GroupRequestModel(photos
                    .size(), quality, "", "","", 0);
                // The retry count equals the number of photos; three photos give 3.
                model.setRetryCount2(photos.size());
                model.setTag2(sbr.toString());
                // A missing file is skipped but keeps its 1-based position number (i + 1), so
                // positions stay tied to list order.
                for (int i = 0; i < photos.size(); i++) {
                    String originalPath = photos.get(i).originalPath;
                    if (new File(originalPath).exists()) {
                        String imageName = photos.get(i).displayPath;
                        int pos;
                        // Keeps only the name after the last slash, so "/sdcard/DCIM/x.jpg" gives
                        // "x.jpg". With no slash, lastIndexOf returns -1 and the whole string is
                        // kept.
                        pos = imageName.lastIndexOf("/");
                        imageName = imageName.substring(pos + 1);

                        // The path returned by the compressor, not the original file, is what the
                        // image request uploads.
                        String compressedFile = gallery.compressAndSave(System.currentTimeMillis(), originalPath,
                            quality == 1, true, needWatermark);
                        try {
                            // Every item takes its category from the first photo. The filter name
                            // is looked up from the photo's privacy field.
                            model
                                .addImageRequest(Long.valueOf(System.currentTimeMillis()), imageName,
                                    compressedFile, 0, 0, null, "",  "", photos
                                        .get(0).category, (i + 1), 0, photos.get(i).caption,
                                        photos.get(i).stamps != null ? buildStampsString(photos.get(i).stamps) : "",
                                        StampBitmapUtil.getFilterName(photos.get(i).privacy));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppUtils.log("InputPublisherFragment::------ file is not exist, originalPath is " + originalPath);
                    }
                }

                // The callback is recorded before the group is submitted, so results of this send
                // can reach it.
                UploadTaskManager.getInstance().recordResult(callback);
                UploadTaskManager.getInstance().submitSend(model, false);

            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            Log.v("Avery", "outmemory");
            AppUtils.log("InputPublisherFragment::------ uploadPhoto catch OutOfMemoryError: " + error.getMessage());
        }
    }

    /**
     * action is a string resource id, used as both the text and the content of the notification.
     * The update_listView broadcast is sent before the notification is dispatched.
     */
    public void notifyUploadMessage(int action) {
        context.sendBroadcast(new Intent("update_listView"));

        PushMessage message = new PushMessage();
        message.text = context.getResources().getString(action);
        message.action = PushAction.ACTION_PROFILE;
        message.content = context.getResources().getString(action);

        NotificationHelper.getInstance().dispatch(message);
    }

}
