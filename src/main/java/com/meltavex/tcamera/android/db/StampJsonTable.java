/*
 * Defines the stamp_json table; its one instance lives in StampJsonHolder, and its URIs use the
 * common authority.
 */
package com.meltavex.tcamera.android.db;

import android.net.Uri;

public class StampJsonTable extends BaseTable {
	
	StampJsonTable(String tableName) {
		this.tableName = tableName;
	}

	public static StampJsonTable getInstance() {
		return StampJsonHolder.table;
	}

	@Override
	public Uri getContentUri() {
		Uri contentUri = Uri.parse("content://com.meltavex.tcamera.common/" + tableName);
		return contentUri;
	}

	@Override
	public String getCreateSql() {
		StringBuilder sql = new StringBuilder();
		// Unlike dysticker_json, business_type here is UNIQUE ON CONFLICT REPLACE, so each
		// business type keeps only its latest row.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
				.append(" (")
				.append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("business_type").append(" TEXT UNIQUE ON CONFLICT REPLACE,")
				.append("group_id").append(" INTEGER,")
				.append("photo_chart_list")
				.append(" TEXT);");
		return sql.toString();
	}
}
