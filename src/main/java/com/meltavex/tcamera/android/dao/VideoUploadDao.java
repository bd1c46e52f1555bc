/*
 * Persists upload queue entries for VideoUploadRecord objects in the table behind
 * QueueVideoItemTable's content URI. insert writes one full row, and the other methods change or
 * remove rows by matching the time column, which insert fills with the record's id. Each update
 * method sets a single column and leaves the rest of the row untouched.
 */
package com.meltavex.tcamera.android.dao;

import android.content.ContentValues;
import android.content.Context;

import com.meltavex.tcamera.android.db.QueueVideoItemTable;
import com.meltavex.tcamera.android.upload.VideoUploadRecord;
import com.meltavex.tcamera.utils.json.JsonArray;

import java.util.Vector;

/**
 * VideoUploadRecord的增、删、改、查dao
 * 
 * 
 */
public class VideoUploadDao implements Dao {

	/**
	 * 更新上传状态
	 * 
	 * @param time
	 * @param status
	 */
	public void updateStatus(long time, int status, Context context) {
		// The key is concatenated into the clause as a number, so time 42 gives the selection
		// time=42 with no arguments; every other keyed method here builds its clause the same way.
		String sWhere = "time=" + time;
		ContentValues values = new ContentValues();
		values.put("status", status);
		context.getContentResolver().update(
				QueueVideoItemTable.getInstance().getContentUri(), values,
				sWhere, null);
	}

	/**
	 * 根据时间删除记录
	 * 
	 * @param time
	 */
	public void deleteByTime(long time, Context context) {
		// Removes every row whose time equals the given value; if no row matches, the table is
		// left unchanged.
		String sWhere = "time=" + time;
		context.getContentResolver().delete(
				QueueVideoItemTable.getInstance().getContentUri(), sWhere, null);
	}

	/**
	 * 更新videoid记录
	 * 
	 * @param time
	 */
	public void updateVideoId(long time, String videoId, Context context) {
		String sWhere = "time=" + time;
		ContentValues values = new ContentValues();
		values.put("videoId", videoId);
		context.getContentResolver().update(
				QueueVideoItemTable.getInstance().getContentUri(), values,
				sWhere, null);
	}

	/**
	 * 删除表中的所有数据
	 */
	public void deleteAll(Context context) {
		context.getContentResolver().delete(
				QueueVideoItemTable.getInstance().getContentUri(), null, null);
	}

	public void insert(VideoUploadRecord obj, Context context) {
		if (obj != null) {
			Vector<ContentValues> vector = new Vector<ContentValues>();

			ContentValues values = new ContentValues();
			// Rows are keyed by the record id, the value every update and delete here matches on.
			values.put("time", obj.id);
			// Tags are stored as one JSON array string; a null tag list becomes an empty array
			// rather than a null column.
			JsonArray jsonArray = new JsonArray();
			if (obj.tags != null) {
				for (String tag : obj.tags) {
					jsonArray.add(tag);
				}
			}

			values.put("tags", jsonArray.toJsonString());
			values.put("title", obj.title);
			values.put("desc", obj.desc);
			values.put("isOriginal", obj.isOriginal);
			values.put("privacy_value",
					obj.privacyValue);
			values.put("videoPath", obj.videoPath);
			values.put("status", obj.status);
			values.put("videoId", obj.videoId);
			values.put("token", obj.token);
			values.put("timeStamp", obj.timeStamp);
			values.put("errorCode", obj.errorCode);
			values.put("isVideoOk", obj.isVideoOk);
			values.put("fromStep", obj.fromStep);
			values.put("thumbPath", obj.thumbPath);
			values.put("fullUrl", obj.fullUrl);
			values.put("callback", obj.callback);
			
			// When placeData is missing, the column gets an empty string rather than null.
			if (obj.placeData != null) {
				values.put("placeData", obj.placeData.toJsonString());
			}else {
				values.put("placeData","");
			}
			
			// The single row is wrapped in an array because bulkInsert takes an array of rows.
			vector.add(values);

			ContentValues[] valueArray = new ContentValues[vector.size()];
			vector.copyInto(valueArray);
			context.getContentResolver().bulkInsert(
					QueueVideoItemTable.getInstance().getContentUri(),
					valueArray);

		}
	}

	/**
	 * 更新errorcode
	 * 
	 * @param time
	 */
	public void updateErrorCode(long time, int errorCode, Context context) {
		String sWhere = "time=" + time;
		ContentValues values = new ContentValues();
		values.put("errorCode", errorCode);
		context.getContentResolver().update(
				QueueVideoItemTable.getInstance().getContentUri(), values,
				sWhere, null);
	}

	/**
	 * 更新token
	 * 
	 * @param time
	 */
	public void updateToken(long time, String token, Context context) {
		String sWhere = "time=" + time;
		ContentValues values = new ContentValues();
		values.put("token", token);
		context.getContentResolver().update(
				QueueVideoItemTable.getInstance().getContentUri(), values,
				sWhere, null);
	}

	/**
	 * 更新time stamp
	 * 
	 * @param time
	 */
	public void updateTimeStamp(long time, String timeStamp, Context context) {
		String sWhere = "time=" + time;
		ContentValues values = new ContentValues();
		values.put("timeStamp", timeStamp);
		context.getContentResolver().update(
				QueueVideoItemTable.getInstance().getContentUri(), values,
				sWhere, null);
	}

}
