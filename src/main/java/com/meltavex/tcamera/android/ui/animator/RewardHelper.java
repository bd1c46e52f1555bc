package com.meltavex.tcamera.android.ui.animator;

import android.app.Activity;
import android.text.TextUtils;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.achievement.Achievement;
import com.meltavex.tcamera.android.dao.CardDao;
import com.meltavex.tcamera.android.ui.ConfirmDialog;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

/**
 * Reports a rewarded action (type, and the ids of the stickers involved) to the server; when the
 * server answers with a card the user has just earned, it is stored as a new card and a dialog
 * shows it.
 */
public class RewardHelper {

    /**
     * Reports whether or not a user is signed in.
     */
    public static void requestRewardDialog(Activity activity, int type, String chartIds) {
        showReward(activity, type, chartIds, false);
    }

    /**
     * With needLogin set, nothing is reported unless a user is signed in.
     */
    public static void showReward(final Activity activity, int type, String chartIds, boolean needLogin) {
        if (activity == null) {
            return;
        }
        if (needLogin && !AppUtils.isLoggedIn(activity)) {
            return;
        }
        ApiClient.haveAction(type, chartIds, new ResultCallback() {

            @Override
            public void onResult(RequestContext request, JsonValue result) {
                // A response that is not an object, or that carries an error_code, ends here
                // without storing or showing anything.
                if (!(result instanceof JsonObject) || !AppUtils.isResponseOk(request, (JsonObject) result)) {
                    return;
                }
                // When no card comes out of the answer, nothing is stored or shown.
                final Achievement card = Achievement.fromJson((JsonObject) result);
                if (card == null) {
                    return;
                }
                // Stamped with the local time the answer arrived, before it is stored.
                card.timestamp = System.currentTimeMillis();
                new CardDao().insertCard(activity, card);
                // The callback may run off the main thread, so the dialog is built on the UI
                // thread. By then the card is already stored.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The activity may have closed while the request ran. The card stays
                        // stored even then.
                        if (activity.isFinishing()) {
                            return;
                        }
                        // The light intro wins. An empty one falls back to the full introduction.
                        String message = TextUtils.isEmpty(card.lightIntro) ? card.introduction : card.lightIntro;
                        new ConfirmDialog(activity).setTitle(card.cardName).setMessage(message).useSingleButton()
                                .setCenterButton(activity.getString(R.string.core_reward_ok), null).create().show();
                    }
                });
            }
        });
    }
}
