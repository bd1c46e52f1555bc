/*
 * Defines the picture_stamp table as a lazily created single instance under the common authority.
 * Unlike the other tables, its upgrade does not drop anything. When the old version is 1, it adds
 * the default_group_stamp column with ALTER TABLE; fresh installs already get that column from the
 * create SQL. Any other old version leaves the table as it is.
 */
package com.meltavex.tcamera.android.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class PictureStampTable extends BaseTable {

	private static PictureStampTable instance;

	private PictureStampTable(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Checks again inside the synchronized block, so a caller that waited on the lock reuses the
	 * instance the first caller built.
	 */
	public static PictureStampTable getInstance() {
		if (instance == null) {
			synchronized (PictureStampTable.class) {
				if (instance == null)
					instance = new PictureStampTable("picture_stamp");
			}
		}
		return instance;
	}

	@Override
	public Uri getContentUri() {
		Uri contentUri = Uri.parse("content://com.meltavex.tcamera.common/" + tableName);
		return contentUri;
	}

	@Override
	public String getCreateSql() {
		StringBuilder sql = new StringBuilder();
		// stamp_id is TEXT UNIQUE ON CONFLICT REPLACE, so re-inserting a stamp with the same id
		// replaces the old row. The last column, default_group_stamp, is the one the version 1
		// upgrade adds.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
				.append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY,")
				.append("stamp_id")
				.append(" TEXT UNIQUE ON CONFLICT REPLACE,")
				.append("name").append(" TEXT,")
				.append("horizontal").append(" DOUBLE,")
				.append("vertical").append(" DOUBLE,")
				.append("tiny_url").append(" TEXT,")
				.append("main_url").append(" TEXT,")
				.append("large_url").append(" TEXT,")
				.append("local_path").append(" TEXT,")
				.append("main_width").append(" INTEGER,")
				.append("main_height").append(" INTEGER,")
				.append("large_width").append(" INTEGER,")
				.append("large_height").append(" INTEGER,")
				.append("scale").append(" DOUBLE,")
				.append("creat_time").append(" INTEGER,")
				.append("vip").append(" INTEGER,")
				.append("limited_time_begin")
				.append(" INTEGER,")
				.append("limited_time_end")
				.append(" INTEGER,")
				.append("is_limited_time")
				.append(" INTEGER,")
				.append("show_url").append(" TEXT,")
				.append("show_title").append(" TEXT,")
				.append("show_sumary").append(" TEXT,")
				.append("is_new_chart").append(" INTEGER,")
				.append("category_id")
				.append(" INTEGER,")
				.append("group_id")
				.append(" INTEGER,")
				.append("insert_time").append(" INTEGER,")
				.append("with_limit_count")
				.append(" INTEGER,")
				.append("limit_count").append(" INTEGER,")
				.append("photo_count").append(" INTEGER,")
				.append("with_water_mark")
				.append(" INTEGER,")
				.append("mark_type").append(" INTEGER,")
				.append("with_random").append(" INTEGER,")
				.append("random_urls").append(" TEXT,")
				.append("with_diy").append(" INTEGER,")
				.append("default_words").append(" TEXT,")
				.append("word_horizontal")
				.append(" INTEGER,")
				.append("word_vertical").append(" INTEGER,")
				.append("font_size")
				.append(" INTEGER,")
				.append("word_color").append(" INTEGER,")
				.append("default_group_stamp")
				.append(" INTEGER);");
		return sql.toString();
	}

	private void addDefaultGroupStampColumn(SQLiteDatabase db) {
		// The ALTER runs in its own transaction, committed by marking it successful before
		// endTransaction.
		db.beginTransaction();
		db.execSQL("alter table picture_stamp add default_group_stamp integer");
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only case 1 is handled and there are no later steps; an upgrade from version 2, for
		// example, does nothing here.
		switch (oldVersion) {
		case 1:
			this.addDefaultGroupStampColumn(db);
			break;
		}
	}
}
