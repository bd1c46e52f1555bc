package com.meltavex.tcamera.android.queue;

/**
 * One row of the send-queue list as QueueDataHelper builds it: status text, time, item text, the
 * id of the button to show (0 for none) and the row type id.
 */
public class QueueDisplayItem {
    public String title;
    public String time;
    public String text;
    public int imageRes;
    public int typeId;
    public String extra;
    public Object thumbnail;
    public Object tag;

    /**
     * Each argument goes into the field of the same name, unchecked, so null values stay null.
     */
    public QueueDisplayItem(String title, String time, String text, int imageRes, int typeId, String extra,
            Object thumbnail, Object tag) {
        this.title = title;
        this.time = time;
        this.text = text;
        this.imageRes = imageRes;
        this.typeId = typeId;
        this.extra = extra;
        this.thumbnail = thumbnail;
        this.tag = tag;
    }
}
