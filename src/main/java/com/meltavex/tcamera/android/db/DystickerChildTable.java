/*
 * Defines the dysticker_chird table as a lazily created single instance whose URIs use the common
 * authority. Reads and writes come from BaseTable, which also drops and rebuilds the table on
 * upgrade.
 */
package com.meltavex.tcamera.android.db;

import android.net.Uri;

public class DystickerChildTable extends BaseTable {

	private static DystickerChildTable instance;

	private DystickerChildTable(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * The first call builds the instance inside the synchronized block; later calls return it.
	 */
	public static DystickerChildTable getInstance() {
		if (instance == null) {
			synchronized (PictureStampTable.class) {
				if (instance == null)
					instance = new DystickerChildTable("dysticker_chird");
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
		// dysticker_chird_id is UNIQUE ON CONFLICT REPLACE, so storing an entry with a known id
		// replaces the earlier row instead of failing.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
				.append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY,")
				.append("dysticker_chird_id")
				.append(" INTEGER UNIQUE ON CONFLICT REPLACE,")
				.append("chart_name").append(" TEXT,")
				.append("tiny_url").append(" TEXT,")
				.append("address_url").append(" TEXT,")
				.append("address_android_url")
				.append(" TEXT,")
				.append("group_id").append(" INTEGER,")
				.append("create_time")
				.append(" INTEGER,")
				.append("local_path")
				.append(" TEXT,").append("insert_time").append(" INTEGER,")
				.append("has_more").append(" INTEGER,")
				.append("new_chart").append(" INTEGER,")
				.append("share_text").append(" TEXT,")
				.append("auto_download")
				.append(" INTEGER);");
		return sql.toString();
	}
}
