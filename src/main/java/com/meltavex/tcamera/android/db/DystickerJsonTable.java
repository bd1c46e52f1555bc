/*
 * Defines the dysticker_json table. Its one instance lives in DystickerJsonHolder and is created
 * when that class loads, and its URIs use the common authority.
 */
package com.meltavex.tcamera.android.db;

import android.net.Uri;

public class DystickerJsonTable extends BaseTable {
	
	DystickerJsonTable(String tableName) {
		this.tableName = tableName;
	}

	public static DystickerJsonTable getInstance() {
		return DystickerJsonHolder.table;
	}

	@Override
	public Uri getContentUri() {
		Uri contentUri = Uri.parse("content://com.meltavex.tcamera.common/" + tableName);
		return contentUri;
	}

	@Override
	public String getCreateSql() {
		StringBuilder sql = new StringBuilder();
		// _id is AUTOINCREMENT and no column is unique, so several rows may share a business_type.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
				.append(" (")
				.append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("business_type").append(" TEXT ,")
				.append("group_id").append(" INTEGER,")
				.append("photo_chart_list")
				.append(" TEXT);");
		return sql.toString();
	}
}
