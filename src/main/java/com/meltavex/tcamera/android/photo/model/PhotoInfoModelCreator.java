/*
 * Rebuilds PhotoInfoModel objects from a Parcel for the model's CREATOR field, and allocates typed
 * arrays of the requested size with null slots.
 */
package com.meltavex.tcamera.android.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

final class PhotoInfoModelCreator
    implements Parcelable.Creator
{

    PhotoInfoModelCreator()
    {
    }

    public PhotoInfoModel createFromParcel(Parcel parcel)
    {
        return new PhotoInfoModel(parcel);
    }

    public PhotoInfoModel[] newArray(int i)
    {
        return new PhotoInfoModel[i];
    }
}
