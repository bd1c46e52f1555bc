package com.meltavex.tcamera.android.publisher.photo;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;

/**
 * Stores information about a photo being edited.
 */
public class EditedPhotoInfo implements Parcelable {

	/** Backreference to original photo */
	public String originalPath;
	/** Path file of edited photo */
	public String editedPath;
	/** Path file of thumbnail */
	public String thumbnailPath;

	public int version;

	public int filterType;

	public int filterIntensity;

	public Stamp[] stamps;

	public Matrix[] stampMatrices;

	public Matrix[] undoMatrices;

	public int opacity = 100;

	public int rotation = 0;

	public int smoothLevel = 50;

	public int whitenLevel = 50;

	public int eyeLevel = 50;

	/** Index of the photo in the editor's list */
	public int index;

	public String stickerInfo;

	/**
	 * Create an empty state.
	 */
	public EditedPhotoInfo() {

	}

	/**
	 * Create a new state from persistence.
	 */
	public EditedPhotoInfo(Parcel in) {
		// Only the three paths and the version are read back. Filter, stamps, matrices and the
		// beauty levels return to their field defaults (opacity 100, smoothing 50) after a round
		// trip.
		this.originalPath = in.readString();
		this.editedPath = in.readString();
		this.thumbnailPath = in.readString();
		// The read order must match writeToParcel exactly: three strings, then one int.
		this.version = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(originalPath);
		dest.writeString(editedPath);
		dest.writeString(thumbnailPath);
		// Adding a field here needs a matching read at the same position in the Parcel
		// constructor.
		dest.writeInt(version);
	}

	/* create object from Parcel */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public EditedPhotoInfo createFromParcel(Parcel in) {
			return new EditedPhotoInfo(in);
		}

		@Override
		public EditedPhotoInfo[] newArray(int size) {
			return new EditedPhotoInfo[size];
		}
	};
}
