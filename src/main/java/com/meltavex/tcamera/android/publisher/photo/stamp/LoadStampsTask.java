/*
 * Loads a stamp group in two stages: the background step reads the group's locally stored stamps
 * into the fragment, then the post-execute step asks the API for the group's stamp list. On a
 * successful JSON reply, the parsed stamps are appended to the fragment's selected list and the
 * group info is updated from the reply. Then, on the UI thread, the downloaded count is set by
 * comparing the local and remote lists, and the header is filled from the first stamp. Both stages
 * work only through the shared fragment fields.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;

import com.meltavex.tcamera.android.gallery.AsyncBitmapTask;
import com.meltavex.tcamera.android.publisher.stampdownload.StampManager;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

class LoadStampsTask extends AsyncBitmapTask<Void, Void, Void> {

	final StampGroupFragment fragment;

	LoadStampsTask(StampGroupFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Void doInBackground(Void... params) {
		fragment.stamps = fragment.stampDao.getByGroup(fragment.hostActivity, fragment.groupInfo.groupId);
		return null;
	}

	@Override
	protected void onPostExecute(final Void result) {
		// This runs after the local read, so fragment.stamps is already set when the reply is
		// compared against it below.
		ApiClient.getChartListByGroup(false, fragment.groupInfo.groupId, 0, 150, new ResultCallback() {

			@Override
			public void onResult(RequestContext requestContext, JsonValue result) {
				if (result instanceof JsonObject) {
					if (AppUtils.isSuccess(requestContext, (JsonObject) result)) {
						java.util.List parsed = fragment.stampLoader.parseGroupStamps((JsonObject)result);
						if (parsed != null) {
							// Parsed stamps are appended, not swapped in, so anything already in
							// selectedStamps is kept.
							fragment.selectedStamps.addAll(parsed);
						}
						// The count is overwritten only when at least one stamp exists, so an
						// empty reply keeps the earlier count.
						if(fragment.selectedStamps != null && fragment.selectedStamps.size() > 0){
							fragment.groupInfo.stampCount = fragment.selectedStamps.size();
						}
						if(((JsonObject)result).has("group_info")){
							JsonObject groupInfo = ((JsonObject)result).getJsonObject("group_info");
							fragment.groupInfo.categoryId = groupInfo.getNum("category_id");
							fragment.groupInfo.groupName = groupInfo.getString("group_name");
							fragment.groupInfo.state = (int)groupInfo.getNum("state");
						}
					}
					// This runs for any JSON object reply, successful or not, so the progress bar
					// is hidden and the status refreshed either way; a non-object reply skips it
					// entirely.
					fragment.hostActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The group counts as fully downloaded only when the local list
							// matches the server list; otherwise the count is reset to zero.
							if (StampManager.isSameStampList(fragment.stamps,fragment.selectedStamps)) {
								fragment.groupInfo.downloadedCount.set(fragment.groupInfo.stampCount);
							}else{
								fragment.groupInfo.downloadedCount.set(0);
							}
							fragment.progressBarLayout.setVisibility(View.GONE);
							fragment.refreshStatus();
							fragment.stampAdapter.setStamps(fragment.selectedStamps);
							// With an empty list, the header keeps whatever image, title and
							// summary it had before.
							if (fragment.selectedStamps.size() > 0) {
								fragment.selectedStamp = (Stamp) fragment.selectedStamps.get(0);
								fragment.groupImage.loadUri(fragment.selectedStamp.tinyUrl);
								if(fragment.groupInfo != null && fragment.groupInfo.groupName != null) {
									fragment.titleText.setText(fragment.groupInfo.groupName);
								}
								fragment.summaryText.setText(fragment.selectedStamp.description);
							}
						}
					});
				}
			}
		});
	}
}
