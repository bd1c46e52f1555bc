package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A stamp group of the stamp shop: its id, category, name, number of stamps and state (3 = locked
 * until the user logs in). downloadedCount counts the group's stamps already on disk while a group
 * download runs; it is not parcelled.
 */
public class StampGroupInfo implements Parcelable {
    public Long groupId;
    public long categoryId;
    public String groupName;
    public int stampCount;
    public int state;
    /**
     * Not parcelled, so a copy made from a Parcel starts at 0 from this initializer.
     */
    public AtomicInteger downloadedCount = new AtomicInteger(0);

    public StampGroupInfo() {
    }

    public StampGroupInfo(long groupId, long categoryId, String groupName, int stampCount, int state) {
        this.groupId = groupId;
        this.categoryId = categoryId;
        this.groupName = groupName;
        this.stampCount = stampCount;
        this.state = state;
    }

    protected StampGroupInfo(Parcel in) {
        // groupId is a boxed Long, so writeValue and readValue carry null too. The reads must stay
        // in the order of writeToParcel.
        groupId = (Long) in.readValue(Long.class.getClassLoader());
        categoryId = in.readLong();
        groupName = in.readString();
        stampCount = in.readInt();
        state = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here needs a matching read at the same place in the Parcel constructor.
        dest.writeValue(groupId);
        dest.writeLong(categoryId);
        dest.writeString(groupName);
        dest.writeInt(stampCount);
        dest.writeInt(state);
    }

    @Override
    public String toString() {
        return "StampGroupInfo [groupId=" + groupId + ", categoryId=" + categoryId + ", groupName="
                + groupName + ", stampCount=" + stampCount + ", state=" + state + "]";
    }

    public static final Creator<StampGroupInfo> CREATOR = new Creator<StampGroupInfo>() {
        public StampGroupInfo createFromParcel(Parcel in) {
            return new StampGroupInfo(in);
        }

        public StampGroupInfo[] newArray(int size) {
            return new StampGroupInfo[size];
        }
    };
}
