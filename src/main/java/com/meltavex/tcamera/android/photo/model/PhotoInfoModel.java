/*
 * Holds one photo's paths, edit settings and stamps, and carries it between components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, because a Parcel stores values without names. PhotoInfoModelCreator, exposed as CREATOR,
 * calls that constructor. Equality and hash depend only on originalPath, so two models for the
 * same source file are equal whatever their edits.
 */
package com.meltavex.tcamera.android.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;

import java.util.ArrayList;

public class PhotoInfoModel
    implements Parcelable
{

    /**
     * Android looks up this static CREATOR field by name to rebuild instances, for example in
     * getParcelableArrayListExtra.
     */
    public static final android.os.Parcelable.Creator CREATOR = new PhotoInfoModelCreator();
    public String caption;
    public String category;
    public int contrast;
    public String displayPath;
    public String extra;
    public int height;
    public String id;
    public int privacy;
    public String location;
    public int width;
    public String originalPath;
    public int quality;
    public int rotation;
    public int type;
    public int brightness;
    public int saturation;
    public String tag;
    /**
     * Read back with Stamp's class loader, so the list is expected to hold Stamp objects; a null
     * list is written and read back as null.
     */
    public ArrayList stamps;
    public int filterType;
    /** Strength of the filter in percent; full unless the editor set it. */
    public int filterProgress = 100;
    public String editedPath;
    public String stickerInfo;
    public String savePath;
    public int displayWidth;

    /**
     * brightness, contrast and saturation start at the midpoint 50 and quality at 100; the other
     * constructors repeat these defaults.
     */
    public PhotoInfoModel()
    {
        quality = 100;
        brightness = 50;
        contrast = 50;
        saturation = 50;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The defaults set first are all
     * overwritten, and a new field must be added at the same position in both methods.
     */
    public PhotoInfoModel(Parcel parcel)
    {
        quality = 100;
        brightness = 50;
        contrast = 50;
        saturation = 50;
        id = parcel.readString();
        originalPath = parcel.readString();
        category = parcel.readString();
        displayPath = parcel.readString();
        tag = parcel.readString();
        stamps = parcel.readArrayList(Stamp.class.getClassLoader());
        type = parcel.readInt();
        caption = parcel.readString();
        location = parcel.readString();
        quality = parcel.readInt();
        width = parcel.readInt();
        height = parcel.readInt();
        extra = parcel.readString();
        brightness = parcel.readInt();
        contrast = parcel.readInt();
        saturation = parcel.readInt();
        privacy = parcel.readInt();
        rotation = parcel.readInt();
        filterType = parcel.readInt();
        filterProgress = parcel.readInt();
        editedPath = parcel.readString();
        stickerInfo = parcel.readString();
        savePath = parcel.readString();
        displayWidth = parcel.readInt();
    }

    /**
     * Model for a newly picked file: id and original path come from the arguments, category is
     * "0", and the display path starts out equal to the original.
     */
    public PhotoInfoModel(String s, String s1)
    {
        quality = 100;
        brightness = 50;
        contrast = 50;
        saturation = 50;
        id = s;
        originalPath = s1;
        category = "0";
        displayPath = originalPath;
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Only originalPath is compared, and a null path equals only another null path. Because
     * getClass must match, a subclass instance never equals a base instance.
     */
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        if(getClass() != obj.getClass())
            return false;
        PhotoInfoModel other = (PhotoInfoModel)obj;
        if(originalPath == null)
        {
            if(other.originalPath != null)
                return false;
        } else
        if(!originalPath.equals(other.originalPath))
            return false;
        return true;
    }

    /**
     * Depends only on originalPath, matching equals: a null path gives 31, and "a" gives 97 + 31 =
     * 128.
     */
    public int hashCode()
    {
        int i;
        if(originalPath == null)
            i = 0;
        else
            i = originalPath.hashCode();
        return i + 31;
    }

    /**
     * The flags argument is not read. This order is the format the Parcel constructor reads back,
     * so fields must never be reordered in one method only.
     */
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(id);
        parcel.writeString(originalPath);
        parcel.writeString(category);
        parcel.writeString(displayPath);
        parcel.writeString(tag);
        parcel.writeList(stamps);
        parcel.writeInt(type);
        parcel.writeString(caption);
        parcel.writeString(location);
        parcel.writeInt(quality);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeString(extra);
        parcel.writeInt(brightness);
        parcel.writeInt(contrast);
        parcel.writeInt(saturation);
        parcel.writeInt(privacy);
        parcel.writeInt(rotation);
        parcel.writeInt(filterType);
        parcel.writeInt(filterProgress);
        parcel.writeString(editedPath);
        parcel.writeString(stickerInfo);
        parcel.writeString(savePath);
        parcel.writeInt(displayWidth);
    }
}
