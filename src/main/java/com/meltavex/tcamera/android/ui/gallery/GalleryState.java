package com.meltavex.tcamera.android.ui.gallery;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The photos a FeedGalleryActivity browses, as parallel lists: index i of each list belongs to
 * the same photo.
 */
public class GalleryState implements Serializable {

	/**
	 * Kept fixed so that saved instance state still reads back after a compatible field change.
	 */
	private static final long serialVersionUID = 1L;

	/** Image urls or paths. */
	public ArrayList<String> paths = new ArrayList<String>();
	public ArrayList<Long> ids = new ArrayList<Long>();
	public ArrayList<String> categories = new ArrayList<String>();
	/**
	 * May hold fewer entries than paths. The browser reads a caption only when its index exists.
	 */
	public ArrayList<String> captions = new ArrayList<String>();
	public ArrayList<String> tags = new ArrayList<String>();
}
