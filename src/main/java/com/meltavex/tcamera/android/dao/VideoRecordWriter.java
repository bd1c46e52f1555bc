/*
 * Saves one video record by bulk-inserting a single row into VideoPathItemTable's content URI
 * through the caller's ContentResolver.
 */
package com.meltavex.tcamera.android.dao;

import android.content.ContentValues;
import android.content.Context;

import com.meltavex.tcamera.android.db.VideoPathItemTable;

import java.util.Vector;

public class VideoRecordWriter implements Dao {

	public void saveVideo(long id, String videoId, String title,Context context) {
		Vector<ContentValues> allValues = new Vector<ContentValues>();
		final ContentValues cv = new ContentValues();
		cv.put("videoId", videoId);
		cv.put("videoPath", title);
		// The id argument is stored as "time", and title is stored under "videoPath".
		cv.put("time", id);
        allValues.add(cv);
		// bulkInsert takes an array, so the one-item Vector is copied into an array of the same
		// size.
		ContentValues[] mContentValues = new ContentValues[allValues.size()];
		allValues.copyInto(mContentValues);
		context.getContentResolver().bulkInsert(VideoPathItemTable.getInstance().getContentUri(), mContentValues);
	}
}
