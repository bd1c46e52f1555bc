/*
 * Plain data passed from the receivers to NotificationHelper. text, title and content start with a
 * built-in default string, url starts as null and the ids start at 0.
 */
package com.meltavex.tcamera.android.message;

public class PushMessage {
    public PushAction action;
    public String text = "小贴相机";
    public String url;
    public String title = "小贴相机";
    public String content = "小贴相机";
    public long groupId;
    public int chartId;
}
