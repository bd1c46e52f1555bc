/*
 * Data access for the image queue table, going through the content resolver at ImageQueueTable's
 * content URI. It loads one BinaryRecord by request id, inserts one record, and deletes rows by
 * group id or request id. In a BinaryRecord, rowId carries the group id and time carries the
 * request id, in both directions.
 */
package com.meltavex.tcamera.android.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltavex.tcamera.android.dao.Dao;
import com.meltavex.tcamera.android.db.BinaryRecord;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.util.Vector;

public class ImageQueueDao implements Dao {


	public BinaryRecord loadByRequestId(Context context, long requestId) {
		// The selection is built by concatenating a long, so no quoting or selection arguments are
		// needed.
		String selection = ImageQueueTable.COLUMN_NAME_REQUEST_ID + "=" + requestId;
		Cursor cursor = null;
		// An empty record is returned, not null, when no row matches. Null is returned only when
		// the query itself throws.
		BinaryRecord record = new BinaryRecord();
    	try {
            cursor = context.getContentResolver().query(
            		ImageQueueTable.getInstance().getContentUri(), 
            		new String[]{
            				ImageQueueTable.COLUMN_NAME_GROUP_ID,
            				ImageQueueTable.COLUMN_NAME_REQUEST_ID,
            				ImageQueueTable.COLUMN_NAME_IMAGE_DATA
            				}, 
        			selection, null, ImageQueueTable.COLUMN_NAME_REQUEST_ID+" ASC");
            if (cursor != null && cursor.moveToFirst()) {
        		final int groupIdColumn = cursor.getColumnIndexOrThrow(ImageQueueTable.COLUMN_NAME_GROUP_ID);
        		final int requestIdColumn = cursor.getColumnIndexOrThrow(ImageQueueTable.COLUMN_NAME_REQUEST_ID);
        		final int imageDataColumn = cursor.getColumnIndexOrThrow(ImageQueueTable.COLUMN_NAME_IMAGE_DATA);
        		try {
        			// requestId is unique in the table, so at most one row is expected. If several
        			// rows came back, the last row's values would win.
        			do {
        				long groupId = cursor.getLong(groupIdColumn);
        				long rquestId = cursor.getLong(requestIdColumn);
        				byte[] imageData = cursor.getBlob(imageDataColumn);
        				
        				// The group id goes into rowId and the request id into time, mirroring
        				// saveImageData.
        				record.setRowId(groupId);
        				record.setTime(rquestId);
        				record.setData(imageData);
        			}
        			while (cursor.moveToNext());
        		} catch (Exception e) {
    				// A read error inside the loop is printed, and the partly filled record is
    				// still returned.
    				e.printStackTrace();
    			}
            }
            return record;
        } catch (Exception e) {
        	e.printStackTrace();
        	return null;
        } finally {
        	// The cursor is closed on every path, including the early return of null.
        	if (cursor != null) {
                cursor.close();
            }
        }
	}

	public void saveImageData(BinaryRecord record, Context context) {

		if (record == null) {
			return;
		}
    	// Used only to log how long the insert took, in milliseconds.
    	long startime = System.currentTimeMillis();
		// bulkInsert receives a one-element array. Because requestId is UNIQUE ON CONFLICT
		// REPLACE, saving an existing request id replaces the old row.
		Vector<android.content.ContentValues> bulkToInsert = new Vector<android.content.ContentValues>();
		ContentValues values = new ContentValues();
		values.put(ImageQueueTable.COLUMN_NAME_GROUP_ID, record.getRowId());
		values.put(ImageQueueTable.COLUMN_NAME_REQUEST_ID, record.getTime());
		values.put(ImageQueueTable.COLUMN_NAME_IMAGE_DATA, record.getData());
		bulkToInsert.add(values);
	    ContentValues[] array = new ContentValues[bulkToInsert.size()];
	    bulkToInsert.copyInto(array);
	    context.getContentResolver().bulkInsert(ImageQueueTable.getInstance().getContentUri(), array);
	    AppUtils.log("", "----bulkInsert time=="+(System.currentTimeMillis()-startime));
	}

	public void deleteByGroupId(Context context ,long groupId) {
		// Removes every row of the group, whereas deleteByRequestId removes at most one row.
		String selection = ImageQueueTable.COLUMN_NAME_GROUP_ID + "=" + groupId;
		context.getContentResolver().delete(ImageQueueTable.getInstance().getContentUri(), selection, null);
	}
	
	public void deleteByRequestId(Context context ,long requestId) {
		String selection = ImageQueueTable.COLUMN_NAME_REQUEST_ID + "=" + requestId;
		context.getContentResolver().delete(ImageQueueTable.getInstance().getContentUri(), selection, null);
		AppUtils.log("QueueCommendLog", "delete image requestId = "+requestId);
	}

}
