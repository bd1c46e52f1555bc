/*
 * A singleton describing the queue_image_data_item table: its column names and its CREATE
 * statement. Queries are passed unchanged to BaseTable.
 */
package com.meltavex.tcamera.android.queue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.meltavex.tcamera.android.db.BaseTable;

public class ImageQueueTable extends BaseTable {
	
	
	public static final String COLUMN_NAME_IMAGE_DATA = "image_data";
	
	public static final String COLUMN_NAME_GROUP_ID = "groupId";
	
	public static final String COLUMN_NAME_REQUEST_ID = "requestId";

	private static ImageQueueTable instance = null;
	private ImageQueueTable(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Created on the first call with the fixed table name; later calls return the same object.
	 */
	public static ImageQueueTable getInstance() {
		if (instance == null) {
			instance = new ImageQueueTable("queue_image_data_item");
		}
		return instance;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder,
			SQLiteOpenHelper mDatabaseHelper, Context context) {
		return super.query(uri, projection, selection, selectionArgs, sortOrder, mDatabaseHelper, context);
	}

	@Override
	public String getCreateSql() {
		// Builds "CREATE TABLE IF NOT EXISTS queue_image_data_item (_id INTEGER PRIMARY
		// KEY,requestId LONG UNIQUE ON CONFLICT REPLACE,groupId LONG, image_data BLOB);". IF NOT
		// EXISTS makes it harmless to run again. In SQLite, the REPLACE clause makes an insert
		// with an existing requestId delete the old row first.
		StringBuilder stringBuilder = new StringBuilder("");
		stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(tableName);
    	stringBuilder.append(" (_id INTEGER PRIMARY KEY,") ;
    	stringBuilder.append(ImageQueueTable.COLUMN_NAME_REQUEST_ID).append(" LONG UNIQUE ON CONFLICT REPLACE,");
    	stringBuilder.append(ImageQueueTable.COLUMN_NAME_GROUP_ID).append(" LONG, ");
    	stringBuilder.append(ImageQueueTable.COLUMN_NAME_IMAGE_DATA).append(" BLOB");
    	stringBuilder.append(");");
		return stringBuilder.toString();
	}
	
}
