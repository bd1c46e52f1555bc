/*
 * Holds the description of one sticker: its type code, the resource and bitmap size of the sticker
 * and of an optional background, the alignment points and a music file name. It travels between
 * components as a Parcelable, so writeToParcel and the Parcel constructor must handle the same
 * fields in the same order. StickerState.load turns it into live sticker state, and
 * StickerState.toParam builds one back.
 */
package com.meltavex.filter.gpuimage.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Arrays;

public class DyStickersParam implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor, which is what Android calls when
     * unparcelling this type.
     */
    public static final Parcelable.Creator<DyStickersParam> CREATOR = new Parcelable.Creator<DyStickersParam>() {
        @Override
        public DyStickersParam createFromParcel(Parcel source) {
            return new DyStickersParam(source);
        }

        @Override
        public DyStickersParam[] newArray(int size) {
            return new DyStickersParam[size];
        }
    };

    // stickers type string
    public String type;
    // stickers resNum
    int resNum = 0;
    // stickers bitmap width
    int resWidth = 0;
    // stickers bitmap height
    int resHeight = 0;

    // stickers name
    public String resName;

    // stickers align points
    float[] refPointsArray;
    // points count
    int ptsNum = 0;

    // if has background
    public boolean ifHasBackground = false;
    // background resNum
    int backgroundResNum = 0;
    // background bitmap width
    int bkResWidth = 0;
    // background bitmap height
    int bkResHeight = 0;
    // background name
    public String bkName;

    // music file name
    public String musicFile;

    /**
     * Leaves every numeric field 0, every string other than type null, refPointsArray null and
     * ifHasBackground false.
     */
    public DyStickersParam(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "DyStickersParam [type=" + type + ", resNum=" + resNum + ", resWidth=" + resWidth + ", resHeight="
                + resHeight + ", resName=" + resName + ", " + ", refPointsArray=" + Arrays.toString(refPointsArray)
                + ", ptsNum=" + ptsNum + ", ifHasBackground=" + ifHasBackground + ", backgroundResNum="
                + backgroundResNum + ", bkResWidth=" + bkResWidth + ", bkResHeight=" + bkResHeight + ", bkName="
                + bkName + ", musicFile=" + musicFile + "]";
    }

    /**
     * refPointsArray holds ptsNum flattened x,y pairs, so it needs at least 2 * ptsNum entries,
     * e.g. 6 for 3 points, and it is kept by reference. A null array is logged and the field stays
     * null.
     */
    public DyStickersParam(String type, int resNum, int resWidth, int resHeight, String resName,
                           float[] refPointsArray, int ptsNum, boolean ifHasBackground, int backgroundResNum, int bkResWidth, int bkResHeight,
                           String bkName, String musicFile) {
        this.type = type;
        this.resNum = resNum;
        this.resWidth = resWidth;
        this.resHeight = resHeight;
        this.resName = resName;
        if (refPointsArray != null) {
            this.refPointsArray = refPointsArray;
        } else {
            Log.e("DyStickersParam", "refPtsFloatArray is null");
        }
        this.ptsNum = ptsNum;
        this.ifHasBackground = ifHasBackground;
        this.backgroundResNum = backgroundResNum;
        this.bkResWidth = bkResWidth;
        this.bkResHeight = bkResHeight;
        this.bkName = bkName;
        this.musicFile = musicFile;
    }

    /**
     * Must read in exactly the order writeToParcel writes: type, three resource ints, resName,
     * points, ptsNum, background flag, three background ints, bkName, musicFile.
     */
    public DyStickersParam(Parcel p) {
        this.type = p.readString();
        this.resNum = p.readInt();
        this.resWidth = p.readInt();
        this.resHeight = p.readInt();
        this.resName = p.readString();
        // The array is read with the length it was written with; a null array reads back as null.
        this.refPointsArray = p.createFloatArray();
        this.ptsNum = p.readInt();
        // The boolean travels as an int; any non-zero value reads back as true.
        if (p.readInt() == 0) {
            this.ifHasBackground = false;
        } else {
            this.ifHasBackground = true;
        }
        this.backgroundResNum = p.readInt();
        this.bkResWidth = p.readInt();
        this.bkResHeight = p.readInt();
        this.bkName = p.readString();
        this.musicFile = p.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(this.type);
        p.writeInt(this.resNum);
        p.writeInt(this.resWidth);
        p.writeInt(this.resHeight);
        p.writeString(this.resName);
        // Written with its length, so the Parcel constructor recreates an array of the same size.
        p.writeFloatArray(this.refPointsArray);
        p.writeInt(this.ptsNum);
        // Written as 1 or 0 to match the int the Parcel constructor reads.
        if (this.ifHasBackground) {
            p.writeInt(1);
        } else {
            p.writeInt(0);
        }
        p.writeInt(this.backgroundResNum);
        p.writeInt(this.bkResWidth);
        p.writeInt(this.bkResHeight);
        p.writeString(this.bkName);
        p.writeString(this.musicFile);
    }

}
