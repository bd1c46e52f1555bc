/*
 * Fills the stamp library screen from cached JSON first, then asks the server for fresh data.
 * doInBackground reads the cached banner and category lists through the activity's stampJsonDao
 * and parses them into the activity's banners and categories fields, off the main thread.
 * onPostExecute then runs on the main thread. It builds the banner and category views only for
 * lists that are not empty, and it starts one batch request whose callbacks belong to the
 * activity.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import com.meltavex.tcamera.android.gallery.AsyncBitmapTask;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonParser;
import com.meltavex.tcamera.utils.json.JsonValue;

class LoadStampLibCacheTask extends AsyncBitmapTask<Void, Void, Void> {
    final StampLibActivity activity;

    LoadStampLibCacheTask(StampLibActivity stampLibActivity) {
        this.activity = stampLibActivity;
    }

    @Override
    protected Void doInBackground(Void... voidArr) {
        JsonObject bannerJson;
        JsonValue bannerValue = JsonParser.parse(activity.stampJsonDao.getPhotoChartList(activity, "type_stamp_lib_banner"));
        // A missing cache, or a parse result that is not a JSON object, leaves activity.banners as
        // it was.
        if ((bannerValue instanceof JsonObject) && (bannerJson = (JsonObject) bannerValue) != null) {
            activity.banners = activity.stampParser.parseContentStamps(bannerJson);
        }
        JsonValue categoryValue = JsonParser.parse(activity.stampJsonDao.getPhotoChartList(activity, "type_stamp_lib_category"));
        // The same rule holds for categories: only a JSON object replaces activity.categories.
        if (categoryValue instanceof JsonObject) {
            JsonObject categoryJson = (JsonObject) categoryValue;
            if (categoryJson != null) {
                activity.categories = activity.stampParser.parseCategories(categoryJson);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        if (activity.banners != null && activity.banners.size() > 0) {
            activity.setupBanner();
        }
        if (activity.categories != null && activity.categories.size() > 0) {
            activity.setupCategories();
        }
        // This runs after the cached views are set up, so fresh server data reaches the activity's
        // callbacks later, even when the cache was empty.
        ApiClient.batchRun(new RequestContext[]{ApiClient.getConfig(true, 2, activity.bannerCallback), ApiClient.getCategoryList(true, activity.categoryCallback)});
    }
}
