package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.os.Parcel;
import android.os.Parcelable;

final class Stamp$1
  implements Parcelable.Creator<Stamp>
{
  /**
   * Delegates to the Parcel constructor, so the order of fields is defined in one place only.
   */
  public final Stamp createFromParcel(Parcel parcel)
  {
    return new Stamp(parcel);
  }

  public final Stamp[] newArray(int size)
  {
    return new Stamp[size];
  }
}
