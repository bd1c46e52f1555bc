/*
 * Holds one lazily created, process-wide wrapper around a private SharedPreferences file. Its only
 * operation deletes the entry for a task key.
 */
package com.meltavex.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * upload的自定义数据Task
 * 
 * @hide
 */
public class UploadPrefs {

	private static UploadPrefs instance;

	private SharedPreferences prefs;

	private SharedPreferences.Editor editor;

	@SuppressLint("CommitPrefEdits")
	public UploadPrefs(Context context) {

		prefs = context.getSharedPreferences(
				"com.meltavex.android.uploadcomponent", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public static synchronized UploadPrefs getInstance(Context context) {
		if (null == instance) {
			instance = new UploadPrefs(context);
		}
		return instance;
	}

	/**
	 * commit the remove data
	 */
	public void removeKey(String taskKey) {
		editor.remove(taskKey);
		// commit() writes synchronously and blocks the calling thread until the write finishes.
		editor.commit();

	}

}
