package com.meltavex.tcamera.android.profile;

/**
 * One photo (type 1) or short video (type 2) of the profile grid, as the server lists it.
 */
public class PhotoItem {
    /**
     * Server id. GalleryDeleteReceiver removes the entries whose id equals the broadcast's pid.
     */
    public long id;
    /** 1 photo, 2 short video. */
    public int type;
    /** Grid thumbnail: the photo's main image, or the video's main thumbnail. */
    public String mainUrl;
    /** Viewer image: the photo's large image, or the video's large thumbnail. */
    public String largeUrl;
    public int largeWidth;
    public int largeHeight;
    public String shareUrl;
    public String videoId;
    public int status;
    public String mp4Url;
    public String category;
    public String tag;
    public String caption;
}
