/*
 * Describes one media album: its bucket id and name, its folder, a thumbnail path with its media
 * id, a total count and a count of selected items. It is Parcelable so it can pass between
 * components. The parcel carries every field except selected and the preferences handle, so an
 * unparcelled item always has selected true. Creating an item named UploadImage records its album
 * id in the default shared preferences.
 */
package com.meltavex.tcamera.android.gallery;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.meltavex.tcamera.android.base.TCameraApplication;

import java.util.ArrayList;

public class AlbumItem implements Parcelable {
    public String albumId;

    public String albumName;

    public int mediaId;

    public String folderPath;

    public String thumbPath;

    public int totalCount;

    public int selectedCount;

    public ArrayList paths;

    public boolean selected = true;

    private SharedPreferences preferences;

    /**
     * The preference write uses commit, which writes synchronously on the calling thread;
     * AlbumLoader calls this from its loading stage.
     */
    public AlbumItem(String albumId, String albumName, String folderPath,
            int mediaId, String bitmapPath, int totalCount) {
        this.albumId = albumId;

        this.albumName = albumName;
        this.folderPath = folderPath;
        if ("UploadImage".equals(this.albumName)) {
            preferences = PreferenceManager
                    .getDefaultSharedPreferences(TCameraApplication.getAppContext());
            SharedPreferences.Editor edit = preferences.edit();
            if (preferences.contains("album_renren")) {
                edit.remove("album_renren");
            }
            edit.putString("album_renren", albumId);
            edit.commit();
        }
        this.mediaId = mediaId;
        this.thumbPath = bitmapPath;
        this.totalCount = totalCount;
        this.selectedCount = 0;
        // paths starts empty; only the Parcel constructor fills it.
        this.paths = new ArrayList();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the two must change together.
     */
    public AlbumItem(Parcel src) {
        this.albumId = src.readString();
        this.albumName = src.readString();
        this.folderPath = src.readString();
        this.mediaId = src.readInt();
        this.thumbPath = src.readString();
        this.totalCount = src.readInt();
        this.selectedCount = src.readInt();
        this.paths = new ArrayList();
        src.readStringList(this.paths);
    }

    public final void incrementSelected() {
        this.selectedCount += 1;
    }

    /**
     * Never drops below 0, so an extra deselect is ignored.
     */
    public final void decrementSelected() {
        if (this.selectedCount > 0)
            this.selectedCount -= 1;
    }

    /**
     * Raw Creator; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public final AlbumItem createFromParcel(Parcel src) {
            return new AlbumItem(src);
        }

        public final AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.albumId);
        dest.writeString(this.albumName);
        dest.writeString(this.folderPath);
        dest.writeInt(this.mediaId);
        dest.writeString(this.thumbPath);
        dest.writeInt(this.totalCount);
        dest.writeInt(this.selectedCount);
        dest.writeStringList(this.paths);
    }
}
