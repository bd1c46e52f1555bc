/*
 * Data for one grid entry: media id, file path, description, date taken, a video flag, and a
 * selection flag that the grid adapter and click listener set.
 */
package com.meltavex.tcamera.android.gallery;

public class PhotoItem {

	/**
	 * The value -1 marks an item with no media id; PhotoGridAdapter resolves it from the path and
	 * stores the result through setImageId.
	 */
	private int imageId;
	private int count;
	private long duration;
	private String description;
	private String path;	
	private boolean video;
	private long dateTaken;
	private boolean selected = false;
	private int position;
	
	public final void setImageId(int newId){
	    imageId = newId;
	}
	
	public final void setDuration(long duration) {
		this.duration = duration;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final void setSelected(boolean flag){
		this.selected = flag;
	}
	
	public final String getPath() {
		return this.path;
	}

	public final void setCount(int count) {
		this.count = count;
	}


	public final void setDateTaken(long dateTaken) {
		this.dateTaken = dateTaken;
	}

	public final void setDescription(String descriptor) {
		this.description = descriptor;
	}

	public final void setVideo(boolean video) {
		this.video = video;
	}
	
	public final int getImageId() {
		return this.imageId;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setPosition(int position){
        this.position = position;
    }

	public final long getDateTaken() {
		return dateTaken;
	}

	public final String getDescription() {
		return description;
	}

	public final boolean isVideo() {
		return video;
	}

}
