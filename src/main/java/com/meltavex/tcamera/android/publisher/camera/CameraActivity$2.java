package com.meltavex.tcamera.android.publisher.camera;

import android.text.TextUtils;

import com.meltavex.tcamera.android.dao.PhotoChartDao;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonParser;
import com.meltavex.tcamera.utils.json.JsonValue;

/**
 * Loads the stickers of one category. A successful response is cached by category id; otherwise
 * the cached copy is shown.
 */
class CameraActivity$2 implements ResultCallback {
	final CameraActivity activity;
	final long categoryId;

	CameraActivity$2(CameraActivity activity, long categoryId) {
		this.activity = activity;
		this.categoryId = categoryId;
	}

	@Override
	public void onResult(RequestContext requestContext,
			JsonValue result) {
		if (result instanceof JsonObject) {
			JsonObject json = (JsonObject) result;
			// A successful response is saved first, so a later failure can fall back to it.
			if (AppUtils.isResponseSuccess(requestContext, json)) {
				PhotoChartDao chartDao = new PhotoChartDao();
				chartDao.updatePhotoChartList(this.activity.context,
						"type_dysticker_category", this.categoryId + "", json.toJsonString());
				this.activity.loadStickerList(json);
			} else {
				PhotoChartDao chartDao = new PhotoChartDao();
				// The read passes no type key, unlike the write on line 594, so it relies on
				// PhotoChartDao's lookup by id alone.
				String result1 = chartDao.getPhotoChartList(this.activity.context,
						this.categoryId + "");
				// If there is no cache, nothing is loaded and the list stays as it was.
				if (!TextUtils.isEmpty(result1)) {
					JsonValue jsonObj = JsonParser.parse(result1);
					if (jsonObj instanceof JsonObject) {
						JsonObject jsonObject = (JsonObject) jsonObj;
						this.activity.loadStickerList(jsonObject);
					}
				}
			}
		}

	}
}
