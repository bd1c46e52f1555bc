/*
 * Holds one sticker: its id, group, name, image and download URLs, creation time and server flags,
 * plus list-only state (allDownloaded, zipPath, downloadState, fileSize, checked). The Parcelable
 * code writes and reads only the first eleven fields, in a fixed order. After a round trip, the
 * list-only fields are back at their defaults.
 */
package com.meltavex.tcamera.android.publisher.dysticker;

import android.os.Parcel;
import android.os.Parcelable;

public class DystickerChirdInfo implements Parcelable {
    public long chartId;
    public String chartName;
    public long groupId;
    public String tinyUrl;
    public String coverUrl;
    public String downloadAddress;
    public long createTime;
    public boolean hasMore;
    public boolean newChart;
    public String shareText;
    public boolean autoDownload;
    public boolean allDownloaded = false;
    public String zipPath;
    /**
     * Starts at 1, the not-downloaded state in the list cell's scheme, so a fresh or unparcelled
     * item shows the download icon.
     */
    public int downloadState = 1;
    public long fileSize;
    public boolean checked = false;
    public DystickerChirdInfo() {

    }

    /**
     * Reads in exactly the order writeToParcel writes, with booleans carried as int 1 or 0. A
     * change to one side must be mirrored in the other.
     */
    protected DystickerChirdInfo(Parcel in) {
        chartId = in.readLong();
        chartName = in.readString();
        groupId = in.readLong();
        tinyUrl = in.readString();
        coverUrl = in.readString();
        downloadAddress = in.readString();
        createTime = in.readLong();
        hasMore = in.readInt() == 1;
        newChart = in.readInt() == 1;
        shareText = in.readString();
        autoDownload = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(chartId);
        dest.writeString(chartName);
        dest.writeLong(groupId);
        dest.writeString(tinyUrl);
        dest.writeString(coverUrl);
        dest.writeString(downloadAddress);
        dest.writeLong(createTime);
        dest.writeInt(hasMore ? 1 : 0);
        dest.writeInt(newChart ? 1 : 0);
        dest.writeString(shareText);
        dest.writeInt(autoDownload ? 1 : 0);

    }

    /**
     * Used by Android to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        public DystickerChirdInfo createFromParcel(Parcel in) {
            return new DystickerChirdInfo(in);
        }

        public DystickerChirdInfo[] newArray(int size) {
            return new DystickerChirdInfo[size];
        }
    };

}
