/*
 * Carries one stamp's catalogue data, placement, crop, text styling and outline points, and moves
 * it between components through Parcelable. writeToParcel and the Parcel constructor walk the same
 * fields in the same order, so a field added to one must be added at the same position in the
 * other. Identity rests on stampId, stampName and a private creation timestamp. copy and clone
 * renew that timestamp, while a parcel round trip keeps it. A static list holds three built-in
 * stamps, and toUploadParams reduces a stamp to a small JSON object.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Stamp
  implements Parcelable, Cloneable
{
  /**
   * Android looks this field up by name when unparceling; createFromParcel simply delegates to the
   * Parcel constructor.
   */
  public static final Parcelable.Creator<Stamp> CREATOR = new Parcelable.Creator<Stamp>()
  {
    public final Stamp createFromParcel(Parcel parcel)
    {
      return new Stamp(parcel);
    }

    public final Stamp[] newArray(int size)
    {
      return new Stamp[size];
    }
  };
  /**
   * Public and mutable; filled by the static block below with three entries, in the order they are
   * added there.
   */
  public static final List<Stamp> presetStamps = new ArrayList<Stamp>();
  public int alignment;
  public int anchorX;
  public int anchorY;
  public int category;
  public int cropBottom;
  public int cropLeft;
  public int cropRight;
  public int cropTop;
  public boolean deletable;
  /**
   * Creation time in milliseconds; it takes part in equals and in the parcel, so it is what
   * separates two stamps that share an id and a name.
   */
  private long createdAt;
  public boolean dirty;
  public long endTime;
  public long expireTime;
  public String fileMd5;
  public boolean flipped;
  public String fontName;
  public int groupId;
  public int height;
  public String hintText;
  public String largeUrl;
  public long localId;
  public String localPath;
  public float maxHeight;
  public float maxWidth;
  public String mediumUrl;
  public float offsetX;
  public float offsetY;
  public String originalUrl;
  public int paddingX;
  public int paddingY;
  /**
   * Outline coordinates paired by index; the parcel stores a single count for both arrays, taken
   * from pointsX.
   */
  public float[] pointsX;
  public float[] pointsY;
  public double posX;
  public double posY;
  public String previewUrl;
  public float rotation;
  public boolean selected;
  public long serverTime;
  public int shadowOffset;
  public double sizeScale;
  public int sortOrder;
  public int status;
  public int textColor;
  public float textScale;
  public int textSize;
  public int textSpacing;
  public String tinyUrl;
  public String stampId;
  public String stampName;
  public String text;
  public long updateTime;
  public int version;
  public int vipLevel;
  public int width;
  public long startTime;
  public int limitedTimeFlag;
  public String showTitle;
  public String description;
  /** 1 for a DIY stamp, whose text is drawn over the image ("with_diy"). */
  public int diyFlag;

  /**
   * Presets set only ids, names, URLs, size, a posX and posY of 50 and a sizeScale of 65; every
   * other field keeps the constructor defaults.
   */
  static
  {
    Stamp stamp1 = new Stamp();
    stamp1.stampId = "2095";
    stamp1.stampName = "皇冠";
    stamp1.posX  = 50.0D;
    stamp1.posY  = 50.0D;
    stamp1.tinyUrl = "http://static-a.example/stamps/2095/tiny.png";
    stamp1.mediumUrl = "http://static-b.example/stamps/2095/medium.png";
    stamp1.width = 150;
    stamp1.height = 150;
    stamp1.sizeScale  = 65.0D;
    stamp1.previewUrl = "http://static-b.example/stamps/2095/preview.jpg";
    stamp1.showTitle = "皇冠";
    stamp1.description = "用Bling~bling~的皇冠贴纸，给你的照片添一分皇家风范";
    presetStamps.add(stamp1);
    Stamp stamp2 = new Stamp();
    stamp2.stampId = "1865";
    stamp2.stampName = "心情气泡";
    stamp2.posY  = 50.0D;
    stamp2.posX  = 50.0D;
    stamp2.tinyUrl = "http://static-c.example/stamps/1865/tiny.png";
    stamp2.mediumUrl = "http://static-b.example/stamps/1865/medium.png";
    stamp2.height = 150;
    stamp2.width = 150;
    stamp2.sizeScale  = 65.0D;
    stamp2.previewUrl = "http://static-b.example/stamps/1865/preview.png";
    stamp2.showTitle = "心情气泡";
    stamp2.description = "用萌萌哒心情气泡贴纸，秀出你内心的小情绪吧~";
    presetStamps.add(stamp2);
    Stamp stamp3 = new Stamp();
    stamp3.stampId = "1089";
    stamp3.stampName = "创意的手";
    stamp3.posY  = 50.0D;
    stamp3.posX  = 50.0D;
    stamp3.tinyUrl = "http://static-c.example/stamps/1089/tiny.png";
    stamp3.mediumUrl = "http://static-b.example/stamps/1089/medium.png";
    stamp3.width = 150;
    stamp3.height = 235;
    stamp3.sizeScale  = 65.0D;
    stamp3.previewUrl = "http://static-b.example/stamps/1089/preview.png";
    stamp3.showTitle = "创意的手";
    stamp3.description = "拿过去，随便刷!";
    presetStamps.add(stamp3);
  }

  /**
   * Both the default text and the hint come from app resources, so TCameraApplication.getContext() must be
   * available before any Stamp is created, including the presets.
   */
  public Stamp()
  {
    // These defaults are repeated in the Parcel constructor, so change both together; textColor
    // -16777216 is opaque black in ARGB, and text starts out equal to the hint string.
    this.status = 1;
    this.offsetX = 0.0F;
    this.offsetY = 0.0F;
    this.maxWidth = -1.0F;
    this.maxHeight = -1.0F;
    this.text = TCameraApplication.getContext().getResources().getString(R.string.diy_stamp_hint);
    this.anchorX = -1;
    this.anchorY = -1;
    this.alignment = 0;
    this.textSpacing = 0;
    this.hintText = TCameraApplication.getContext().getResources().getString(R.string.diy_stamp_hint);
    this.paddingX = 0;
    this.paddingY = 0;
    this.textScale = 1.0F;
    this.textSize = 12;
    this.textColor = -16777216;
    this.dirty = false;
    // Two stamps created in the same millisecond with the same id and name compare equal.
    this.createdAt = System.currentTimeMillis();
  }

  public Stamp(Parcel parcel)
  {
    this.status = 1;
    this.offsetX = 0.0F;
    this.offsetY = 0.0F;
    this.maxWidth = -1.0F;
    this.maxHeight = -1.0F;
    this.text = TCameraApplication.getContext().getResources().getString(R.string.diy_stamp_hint);
    this.anchorX = -1;
    this.anchorY = -1;
    this.alignment = 0;
    this.textSpacing = 0;
    this.hintText = TCameraApplication.getContext().getResources().getString(R.string.diy_stamp_hint);
    this.paddingX = 0;
    this.paddingY = 0;
    this.textScale = 1.0F;
    this.textSize = 12;
    this.textColor = -16777216;
    this.dirty = false;
    // Reads must mirror writeToParcel one for one; a skipped or reordered read shifts every later
    // value into the wrong field.
    this.stampId = parcel.readString();
    this.serverTime = parcel.readLong();
    this.category = parcel.readInt();
    this.stampName = parcel.readString();
    this.posX  = parcel.readDouble();
    this.posY  = parcel.readDouble();
    this.tinyUrl = parcel.readString();
    this.mediumUrl = parcel.readString();
    this.largeUrl = parcel.readString();
    this.originalUrl = parcel.readString();
    this.localPath = parcel.readString();
    this.width = parcel.readInt();
    this.height = parcel.readInt();
    this.sortOrder = parcel.readInt();
    this.groupId = parcel.readInt();
    this.sizeScale  = parcel.readDouble();
    this.updateTime = parcel.readLong();
    this.vipLevel = parcel.readInt();
    this.status = parcel.readInt();
    this.expireTime = parcel.readLong();
    this.startTime = parcel.readLong();
    this.endTime = parcel.readLong();
    this.limitedTimeFlag = parcel.readInt();
    this.previewUrl = parcel.readString();
    this.showTitle = parcel.readString();
    this.description = parcel.readString();
    this.offsetX = parcel.readFloat();
    this.offsetY = parcel.readFloat();
    this.maxWidth = parcel.readFloat();
    this.maxHeight = parcel.readFloat();
    // flipped travels as an int, with 1 meaning true.
    this.flipped = parcel.readInt() == 1;
    this.text = parcel.readString();
    // Restoring createdAt keeps an unparceled stamp equal to the one that was written.
    this.createdAt = parcel.readLong();
    this.cropLeft = parcel.readInt();
    this.cropTop = parcel.readInt();
    this.cropRight = parcel.readInt();
    this.cropBottom = parcel.readInt();
    this.textSpacing = parcel.readInt();
    this.hintText = parcel.readString();
    this.paddingX = parcel.readInt();
    this.paddingY = parcel.readInt();
    this.textScale = parcel.readFloat();
    this.textSize = parcel.readInt();
    this.shadowOffset = parcel.readInt();
    this.textColor = parcel.readInt();
    this.anchorX = parcel.readInt();
    this.anchorY = parcel.readInt();
    this.fontName = parcel.readString();
    this.alignment = parcel.readInt();
    // A count of 0 leaves both point arrays null, matching the 0 written for a null pointsX;
    // otherwise pointsY is read into an array sized by the pointsX count.
    int pointCount = parcel.readInt();
    if (pointCount > 0)
    {
      this.pointsX = new float[pointCount];
      parcel.readFloatArray(this.pointsX);
      this.pointsY = new float[pointCount];
      parcel.readFloatArray(this.pointsY);
    }
    this.version = parcel.readInt();
    this.rotation = parcel.readFloat();
  }

  public Stamp copy() throws CloneNotSupportedException
  {
    // Object.clone makes a shallow copy, so the pointsX and pointsY arrays are shared with the
    // original; only createdAt is renewed, which makes the copy unequal to its source unless both
    // timestamps fall in the same millisecond.
    Stamp stamp = (Stamp)super.clone();
    stamp.createdAt = System.currentTimeMillis();
    return stamp;
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // Delegating to copy gives clone the same fresh timestamp; copy calls super.clone, so the two
    // methods do not recurse.
    return copy();
  }

  public int describeContents()
  {
    // No file descriptors are written into the parcel.
    return 0;
  }

  /**
   * Equal only when the classes match exactly and stampId, stampName (either may be null on both
   * sides) and createdAt all match, so a subclass instance never equals a plain Stamp.
   */
  public boolean equals(Object obj)
  {
    boolean result = true;
    if (this != obj)
    {
      if (obj == null)
        result = false;
      else if (getClass() != obj.getClass())
      {
          result = false;
      }
      else
      {
        Stamp stamp = (Stamp)obj;
        if (stampId == null)
        {
          if (stamp.stampId != null)
            return false;
        }
        else if (!stampId.equals(stamp.stampId))
          return false;
        if (stampName == null)
        {
          if (stamp.stampName != null)
            return false;
        }
        else if (!stampName.equals(stamp.stampName))
          return false;
        if (this.createdAt != stamp.createdAt)
          result = false;
      }
    }
    return result;
  }

  public int hashCode()
  {
    // Uses only stampId and stampName, a subset of what equals compares, so equal stamps share a
    // hash; with both null, j = 0, k = 31 and i = 0, giving 31 * 31 = 961.
    int i = 0;
    int j = 0;
    if (stampId == null);
    else
    	j = stampId.hashCode();
    int k = j + 31;
    if (stampName != null)
      i = stampName.hashCode();
    return k * 31 + i;
  }

  public JsonObject toUploadParams()
  {
    JsonObject params = new JsonObject();
    // stampId must hold a decimal integer, because Integer.valueOf throws NumberFormatException
    // otherwise, null included; for the first preset, "2095" becomes normal_id 2095.
    params.putInt("normal_id", Integer.valueOf(this.stampId).intValue());
    String name = this.showTitle;
    // Falls back to stampName when showTitle is null or empty.
    if (TextUtils.isEmpty(name))
      name = this.stampName;
    params.putInt("type", 2);
    params.putString("name", name);
    return params;
  }

  public String toString()
  {
    // Meant for logs; it covers identity, status and URL fields but not placement or text.
    return "Stamp ::: id = " + this.stampId + " name = " + this.stampName + " showTitle = " + this.showTitle + " status = " + this.status + "" + " vip = " + "" + this.vipLevel + " isLimitedTime = " + "" + this.limitedTimeFlag + " localPath = " + this.localPath + " tinyUrl = " + this.tinyUrl + " largeUrl = " + this.largeUrl;
  }

  /**
   * The field order here is the wire format read back by the Parcel constructor; deletable, dirty,
   * fileMd5, localId, selected and diyFlag are not written, so an unparceled stamp holds false, 0
   * or null for them.
   */
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(this.stampId);
    parcel.writeLong(this.serverTime);
    parcel.writeInt(this.category);
    parcel.writeString(this.stampName);
    parcel.writeDouble(this.posX );
    parcel.writeDouble(this.posY );
    parcel.writeString(this.tinyUrl);
    parcel.writeString(this.mediumUrl);
    parcel.writeString(this.largeUrl);
    parcel.writeString(this.originalUrl);
    parcel.writeString(this.localPath);
    parcel.writeInt(this.width);
    parcel.writeInt(this.height);
    parcel.writeInt(this.sortOrder);
    parcel.writeInt(this.groupId);
    parcel.writeDouble(this.sizeScale );
    parcel.writeLong(this.updateTime);
    parcel.writeInt(this.vipLevel);
    parcel.writeInt(this.status);
    parcel.writeLong(this.expireTime);
    parcel.writeLong(this.startTime);
    parcel.writeLong(this.endTime);
    parcel.writeInt(this.limitedTimeFlag);
    parcel.writeString(this.previewUrl);
    parcel.writeString(this.showTitle);
    parcel.writeString(this.description);
    parcel.writeFloat(this.offsetX);
    parcel.writeFloat(this.offsetY);
    parcel.writeFloat(this.maxWidth);
    parcel.writeFloat(this.maxHeight);
    parcel.writeInt(this.flipped ? 1 : 0);
    parcel.writeString(this.text);
    parcel.writeLong(this.createdAt);
    parcel.writeInt(this.cropLeft);
    parcel.writeInt(this.cropTop);
    parcel.writeInt(this.cropRight);
    parcel.writeInt(this.cropBottom);
    parcel.writeInt(this.textSpacing);
    parcel.writeString(this.hintText);
    parcel.writeInt(this.paddingX);
    parcel.writeInt(this.paddingY);
    parcel.writeFloat(this.textScale);
    parcel.writeInt(this.textSize);
    parcel.writeInt(this.shadowOffset);
    parcel.writeInt(this.textColor);
    parcel.writeInt(this.anchorX);
    parcel.writeInt(this.anchorY);
    parcel.writeString(this.fontName);
    parcel.writeInt(this.alignment);
    // A null pointsX is written as a count of 0 with no arrays; otherwise the count comes from
    // pointsX alone, so pointsY needs the same length for the reader to rebuild it.
    if (this.pointsX == null)
    {
      parcel.writeInt(0);
    }
    else
    {
      parcel.writeInt(this.pointsX.length);
      parcel.writeFloatArray(this.pointsX);
      parcel.writeFloatArray(this.pointsY);
    }
    parcel.writeInt(this.version);
    parcel.writeFloat(this.rotation);
  }
}
