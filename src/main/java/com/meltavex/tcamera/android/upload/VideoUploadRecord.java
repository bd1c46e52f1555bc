package com.meltavex.tcamera.android.upload;

import com.meltavex.tcamera.utils.json.JsonObject;

/**
 * One short video on its way to the server: what VideoQueue keeps, VideoUploadManager moves along
 * (status 1-13, see VideoUploadManager.updateNotification) and VideoUploadDao stores, keyed by id.
 */
public class VideoUploadRecord {

    /** Record id and notification id: the time the record was made. */
    public long id;
    /**
     * Stored as is by VideoUploadDao, so renumbering a status changes how records saved earlier
     * read back.
     */
    public int status;
    public int errorCode;
    /** 1: the upload starts once a token is requested by the queue's poll. */
    public int uploadType;
    public boolean started;
    public boolean showNotification;
    public int sequence;
    public int count;

    public String title;
    public String desc;
    /** The place data sent with the video when it is saved. */
    public JsonObject description;
    public String[] tags;
    public String thumbnail;
    public String venue;
    public String address;
    public JsonObject location;
    public JsonObject placeData;
    public String original;
    public String notificationId;
    public String notificationTitle;

    /** Source clips and the file that is uploaded. */
    public String[] paths;
    public String videoPath;
    public String thumbPath;
    public String coverPath;
    public String coverUrl;
    public String fullUrl;
    public String verifyUrl;
    public String callback;

    /** The upload token (getLetvToken) and its ts. */
    public String token;
    public String tokenTimestamp;
    public String timeStamp;
    public String duration;
    /** Set once the file is uploaded. */
    public String videoId;

    public int isPublic;
    public int isOriginal;
    public int privacyValue;
    public int isVideoOk;
    public int fromStep;
}
