package com.meltavex.tcamera.android.publisher.camera;

import android.text.TextUtils;

import com.meltavex.tcamera.android.dao.PhotoChartDao;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerParser;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonParser;
import com.meltavex.tcamera.utils.json.JsonValue;

/**
 * Loads the sticker group list. A success is cached under the id "-1"; on failure the cache is
 * parsed instead.
 */
class CameraActivity$24 implements ResultCallback {
    final CameraActivity activity;

    CameraActivity$24(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(RequestContext requestContext,
                         JsonValue result) {
        if (result instanceof JsonObject) {
            JsonObject json = (JsonObject) result;
            if (AppUtils.isResponseSuccess(requestContext, json)) {
                PhotoChartDao chartDao = new PhotoChartDao();
                chartDao.updatePhotoChartList(this.activity.context,
                        "type_dysticker_group_list", "-1",
                        json.toJsonString());
                // Parsing and onGroupInfosLoaded run on the callback thread; only the adapter
                // update is moved to the UI thread.
                this.activity.groupInfos = (new DystickerParser())
                        .parseGroupList(json);
                this.activity.onGroupInfosLoaded();
                this.activity.runOnUiThread(new CameraActivity$24$1(this));
            } else {
                PhotoChartDao chartDao = new PhotoChartDao();
                // This reads the "-1" entry that the success branch writes, with no type key.
                String result1 = chartDao.getPhotoChartList(
                        this.activity.context, "-1");
                if (!TextUtils.isEmpty(result1)) {
                    JsonValue localObj = JsonParser.parse(result1);
                    if (localObj instanceof JsonObject) {
                        JsonObject localJsonObject = (JsonObject) localObj;
                        this.activity.groupInfos = (new DystickerParser())
                                .parseGroupList(localJsonObject);
                        this.activity.onGroupInfosLoaded();
                        this.activity.runOnUiThread(new CameraActivity$24$2(this));
                    }
                }
            }
        }

    }
}
