/*
 * One sticker group as shown in the group strip: record id, group id, thumbnail URL and creation
 * time, plus a display type. Only the four data fields are parcelled, so an unparcelled group has
 * type 0, which is TYPE_NONE.
 */
package com.meltavex.tcamera.android.publisher.dysticker;

import android.os.Parcel;
import android.os.Parcelable;

public class DystickerGroupInfo implements Parcelable {
    public long groupRecordId;
    public long groupId;
    public String thumbnailUrl;
    public long createTime;

    public static int TYPE_NORMAL = 1;
    public static int TYPE_RECENT = 2;
    public static int TYPE_NONE = 0;

    /**
     * Defaults to TYPE_NONE. The group adapter shows the bundled recent icon only for TYPE_RECENT
     * and loads thumbnailUrl for any other value.
     */
    public int type = 0;

    public DystickerGroupInfo() {

    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    protected DystickerGroupInfo(Parcel in) {
        groupRecordId = in.readLong();
        groupId = in.readLong();
        thumbnailUrl = in.readString();
        createTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupRecordId);
        dest.writeLong(groupId);
        dest.writeString(thumbnailUrl);
        dest.writeLong(createTime);
    }

    public static final Creator CREATOR = new Creator() {
        public DystickerGroupInfo createFromParcel(Parcel in) {
            return new DystickerGroupInfo(in);
        }

        public DystickerGroupInfo[] newArray(int size) {
            return new DystickerGroupInfo[size];
        }
    };

}
