/*
 * Defines the queue_video_item table as a lazily created single instance. Reads, writes, the base
 * authority URI and the drop-and-recreate upgrade all come from BaseTable.
 */
package com.meltavex.tcamera.android.db;

public class QueueVideoItemTable extends BaseTable {

	private static QueueVideoItemTable instance = null;

	private QueueVideoItemTable(String tableName) {
		this.tableName = tableName;
	}

	public static QueueVideoItemTable getInstance() {
		if (instance == null) {
			instance = new QueueVideoItemTable("queue_video_item");
		}
		return instance;
	}

	@Override
	public String getCreateSql() {
		StringBuilder sql = new StringBuilder();
		// time is UNIQUE ON CONFLICT REPLACE, so a second row with the same time value replaces
		// the first. Under SQLite's type-name rules, the LONG declaration gets NUMERIC affinity
		// rather than INTEGER.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
				.append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY,")
				.append("time")
				.append(" LONG UNIQUE ON CONFLICT REPLACE,")
				.append("tags")
				.append(" TEXT,").append("title")
				.append(" TEXT,").append("desc")
				.append(" TEXT,").append("isOriginal")
				.append(" TEXT,").append("privacy_value")
				.append(" INTEGER,").append("videoPath")
				.append(" TEXT,").append("status")
				.append(" INTEGER,")
				.append("videoId")
			    .append(" TEXT,").append("token")
			    .append(" TEXT,").append("timeStamp")
			    .append(" TEXT,").append("placeData")
			    .append(" TEXT,").append("errorCode")
			    .append(" INTEGER,").append("isVideoOk")
			    .append(" INTEGER,").append("fromStep")
			    .append(" TEXT,").append("thumbPath")
			    .append(" TEXT,").append("fullUrl")
			    .append(" TEXT,").append("callback")
			    .append(" TEXT);");
		return sql.toString();
	}

}
