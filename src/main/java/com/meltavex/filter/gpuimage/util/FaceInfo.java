/*
 * Records the face detection state of one frame as FaceDetector appends it while recording: video
 * and sticker frame numbers, a face count capped at one, that face's landmarks and rectangle, and
 * one score. It can be sent as a Parcelable or through Java serialization. The parcel layout
 * writes the arrays only when a face is present, and the Parcel constructor reads the same layout
 * back.
 */
package com.meltavex.filter.gpuimage.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

public class FaceInfo implements Parcelable, Serializable {

    int stickerFrame;
    int videoFrame;
    int[] landmarks;
    int[] faceRects;
    int faceNum;
    int sequence;
    float[] params;

    public FaceInfo(int videoFrame, int stickerFrame, int faceNum, int[] landmarks, int[] rect, float avg, int sequence) {
        this.videoFrame = videoFrame;
        this.stickerFrame = stickerFrame;
        // Only the first face is kept: a count of 3 becomes 1. The copies then take 56 landmark
        // ints (28 points times 2) and 4 rectangle ints from the front of the input arrays, which
        // must hold at least that many. With no face both arrays stay null.
        this.faceNum = faceNum > 1 ? 1 : faceNum;
        if (this.faceNum != 0) {
            this.landmarks = new int[this.faceNum * 28 * 2];
            System.arraycopy(landmarks, 0, this.landmarks, 0, this.faceNum * 28 * 2);
            this.faceRects = new int[this.faceNum * 4];
            System.arraycopy(rect, 0, this.faceRects, 0, this.faceNum * 4);
        }
        this.params = new float[1];
        this.params[0] = avg;
        this.sequence = sequence;
    }

    public int[] getLandmarks() {
        return this.landmarks;
    }

    public int[] getFaceRects() {
        return this.faceRects;
    }

    public float[] getParams() {
        return this.params;
    }

    public int getStickerFrame() {
        return this.stickerFrame;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "FaceInfo [stickerFrame=" + stickerFrame + ", videoFrame=" + videoFrame + ", faceNum=" + faceNum
                + ", params=" + Arrays.toString(params) + "]";
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(this.videoFrame);
        p.writeInt(this.stickerFrame);
        p.writeInt(this.faceNum);
        p.writeInt(this.sequence);
        // Arrays are skipped for a frame with no face, so the reader must branch on faceNum the
        // same way.
        if (this.faceNum != 0) {
            p.writeIntArray(this.landmarks);
            p.writeIntArray(this.faceRects);
            p.writeFloatArray(this.params);
        }
    }

    public static final Parcelable.Creator<FaceInfo> CREATOR = new Parcelable.Creator<FaceInfo>() {
        @Override
        public FaceInfo createFromParcel(Parcel source) {
            return new FaceInfo(source);
        }

        @Override
        public FaceInfo[] newArray(int size) {
            return new FaceInfo[size];
        }
    };

    public FaceInfo(Parcel p) {
        this.videoFrame = p.readInt();
        this.stickerFrame = p.readInt();
        this.faceNum = p.readInt();
        this.sequence = p.readInt();
        // A frame without a face reads back with a score of 0, whatever score was recorded, since
        // params was not written.
        if (this.faceNum == 0) {
            this.landmarks = null;
            this.faceRects = null;
            this.params = new float[1];
            this.params[0] = 0f;
        } else {
            this.landmarks = new int[this.faceNum * 28 * 2];
            this.faceRects = new int[this.faceNum * 4];
            this.params = new float[1];
            // readIntArray needs the array to have the written length, which holds because both
            // sides size it from faceNum.
            p.readIntArray(this.landmarks);
            p.readIntArray(this.faceRects);
            p.readFloatArray(this.params);
        }
    }

    public int getVideoFrame() {
        return videoFrame;
    }

    public int getSequence() {
        return sequence;
    }
}
