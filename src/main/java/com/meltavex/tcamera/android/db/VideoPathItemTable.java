/*
 * Defines the video_path_item table as a lazily created shared instance that uses BaseTable's base
 * authority and drop-and-recreate upgrade.
 */
package com.meltavex.tcamera.android.db;

public class VideoPathItemTable extends BaseTable {

	private static VideoPathItemTable instance;

	public VideoPathItemTable(String tableName) {
		this.tableName = tableName;
	}

	public static VideoPathItemTable getInstance() {
		if (instance == null) {
			instance = new VideoPathItemTable("video_path_item");
		}
		return instance;
	}

	@Override
	public String getCreateSql() {
		StringBuilder sql = new StringBuilder();
		// videoId is UNIQUE ON CONFLICT REPLACE, so each video id keeps a single path row.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
				.append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY,")
				.append("videoId")
				.append(" TEXT UNIQUE ON CONFLICT REPLACE,")
				.append("videoPath").append(" TEXT,")
				.append("time").append(" LONG);");
		return sql.toString();
	}

}
