/*
 * Refreshes one stamp group's card in two stages: the background stage reads the locally stored
 * stamps for the group, then the post-execute stage requests the group's current stamp list from
 * the server. The server callback hands its result to the UI thread. There the card's stamp list
 * and count are replaced and the group's downloaded count is set by comparing the local and server
 * lists, before the use button is refreshed. All state lives on the owning fragment.
 */
package com.meltavex.tcamera.android.achievement;

import com.meltavex.tcamera.android.gallery.AsyncBitmapTask;
import com.meltavex.tcamera.android.publisher.stampdownload.StampManager;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

class LoadAchievementsTask extends AsyncBitmapTask {

    final CardAchievementFragment owner;

    LoadAchievementsTask(CardAchievementFragment owner) {
        this.owner = owner;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadAchievements((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        reloadCards((Void) result);
    }

    protected Void loadAchievements(Void... params) {
        // 获取当前已使用的礼物墙
        owner.usedStamps = owner.stampDao.getByGroup(owner.getActivity(), owner.cardInfo.stampGroup.groupId);
        return null;
    }

    protected void reloadCards(Void unused) {
        // 获取最新的礼物墙信息
        ApiClient.getChartListByGroup(false, owner.cardInfo.stampGroup.groupId, 0, 150, new ResultCallback() {

            @Override
            public void onResult(RequestContext context,
                    JsonValue result) {
                // Any non-object result ends here without touching the card or the button.
                if (result instanceof JsonObject) {
                    JsonObject jsonObject = (JsonObject) result;
                    // A response that fails AppUtils.isResponseOk yields null, so the card's stamp
                    // list is left as it was.
                    final java.util.List fresh = AppUtils.isResponseOk(context, jsonObject)
                            ? owner.stampHelper.parseGroupStamps(jsonObject) : null;
                    // The comparison still runs after a failed response, using whatever stamps are
                    // held. The card's list is replaced on the UI thread, which reads it (use).
                    owner.activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (fresh != null) {
                                        //获取最新的礼物墙信息
                                        owner.cardInfo.stamps.clear();
                                        owner.cardInfo.stamps.addAll(fresh);
                                        // An empty server list keeps the previous stampCount.
                                        if (owner.cardInfo.stamps.size() > 0) {
                                            owner.cardInfo.stampGroup.stampCount = owner.cardInfo.stamps.size();
                                        }
                                    }
                                    // downloadedCount is set to the full count only when the local list
                                    // equals the server list; otherwise it is reset to 0.
                                    if (StampManager.isSameStampList(owner.usedStamps, owner.cardInfo.stamps)) {
                                        owner.cardInfo.stampGroup.downloadedCount.set(owner.cardInfo.stampGroup.stampCount);
                                    } else {
                                        owner.cardInfo.stampGroup.downloadedCount.set(0);
                                    }
                                    // Called after downloadedCount is updated so the button
                                    // reflects the new count.
                                    owner.updateUseButton();
                                }
                            });
                }
            }
        });

    }

}
