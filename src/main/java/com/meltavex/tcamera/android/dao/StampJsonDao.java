/*
 * Keeps one raw JSON string per business type in the stamp_json table through the content
 * resolver: insert writes the string and getPhotoChartList reads it back.
 */
package com.meltavex.tcamera.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltavex.tcamera.android.db.StampJsonTable;

public class StampJsonDao implements Dao{

	
	public String getPhotoChartList(Context context,String businessType){
		String list = null;
		Cursor cursor = context.getContentResolver().query(StampJsonTable.getInstance().getContentUri(), null,
				"business_type = ?", new String[]{businessType}, null);
		// Returns null when no row exists for the type; only the first row's photo_chart_list is
		// read.
		if(null != cursor && cursor.moveToFirst()){
			try{
				list = cursor.getString(cursor.getColumnIndex("photo_chart_list"));
			}finally{
				cursor.close();
			}
		}
		
		return list;
	}
	
	/**
	 * business_type is UNIQUE ON CONFLICT REPLACE in stamp_json, so a second insert for the same
	 * type replaces the earlier row.
	 */
	public void insert(Context context,String businessType,String jsonList){
		ContentValues values = new ContentValues();
		values.put("business_type", businessType);
		values.put("photo_chart_list", jsonList);
		context.getContentResolver().insert(StampJsonTable.getInstance().getContentUri(), values);
	}
}
