/*
 * Runs the home screen: three image buttons lead to the camera, the discover page and the profile,
 * and two bubbles sit over them. On creation it asks the server once for the discover page address
 * and update time, keeping them in fields that openDiscover later passes on. The bubbles are
 * refreshed from PreferenceStore and CardDao each time the screen resumes, and again after a good
 * server answer. That answer may arrive off the main thread, so the views are only touched through
 * runOnUiThread.
 */
package com.meltavex.tcamera.android.ui.desktop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.dao.CardDao;
import com.meltavex.tcamera.android.discover.DiscoverViewPagerActivity;
import com.meltavex.tcamera.android.profile.ProfileMainFragment;
import com.meltavex.tcamera.android.publisher.camera.CameraActivity;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.util.ArrayList;

/**
 * The home screen, opened by the splash when the camera is not the default start page: it leads
 * to the camera, the discover pages and the profile. Red bubbles mark unseen discover news and
 * new cards.
 */
public class HomepageActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView discoveryView;
    private ImageView discoverBubble;
    private ImageView cameraView;
    private ImageView profileView;
    private ImageView profileBubble;

    /**
     * The discover web page and the time of its latest update, as the server last gave them.
     */
    private String discoveryUrl;
    private long discoveryUpTime;

    /**
     * Opens the home screen over the caller, closing the pages above an existing one.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HomepageActivity.class);
        // With CLEAR_TOP, when a home screen is already in the task the activities above it are
        // closed rather than another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Opens the home screen exactly as start does.
     */
    public static void start4(Activity activity) {
        start(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desktop);
        discoveryView = (ImageView) findViewById(R.id.discovery_iv);
        discoverBubble = (ImageView) findViewById(R.id.discover_iv_bubble);
        cameraView = (ImageView) findViewById(R.id.camera_iv);
        profileView = (ImageView) findViewById(R.id.profile_iv);
        profileBubble = (ImageView) findViewById(R.id.profile_iv_bubble);
        discoveryView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        profileView.setOnClickListener(this);
        // Sent once per creation, not on resume; until the answer comes discoveryUrl is null and
        // the discover bubble shows whatever flag was stored before.
        loadDiscoveryInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, so a change to the stored bubble flag or to the card
        // list made while another page was on top shows up when the user comes back.
        updateBubbles();
    }

    /**
     * Asks the server for the discover page and its update time; a newer time than the one last
     * seen turns the discover bubble on.
     */
    private void loadDiscoveryInfo() {
        ApiClient.getActivity(false, 0, new ResultCallback() {

            @Override
            public void onResult(RequestContext request, JsonValue result) {
                // Anything other than an object, or a response that AppUtils.isResponseOk rejects
                // (one carrying error_code), leaves the fields and the bubbles as they were.
                if (!(result instanceof JsonObject) || !AppUtils.isResponseOk(request, (JsonObject) result)) {
                    return;
                }
                JsonObject json = (JsonObject) result;
                discoveryUrl = json.getString("url");
                discoveryUpTime = json.getNum("up_time");
                // Only a change sets the flag; an equal time leaves it alone, so a bubble already
                // on stays on. Example: stored 1000, server 1200, so the flag becomes true.
                if (discoveryUpTime != PreferenceStore.getInstance().getDiscoverUpdateTime()) {
                    PreferenceStore.getInstance().setDiscoverBubbleShown(true);
                }
                // The callback may run on a network thread, while updateBubbles changes views that
                // must be touched on the main thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateBubbles();
                    }
                });
            }
        });
    }

    private void updateBubbles() {
        discoverBubble.setVisibility(PreferenceStore.getInstance().isDiscoverBubbleShown() ? View.VISIBLE : View.GONE);
        // Any stored card lights the profile bubble; a null or empty list hides it.
        ArrayList newCards = new CardDao().listCards(this);
        profileBubble.setVisibility(newCards != null && newCards.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three buttons fall to default and are ignored.
        switch (v.getId()) {
            case R.id.camera_iv:
                openCamera();
                break;
            case R.id.discovery_iv:
                openDiscover();
                break;
            case R.id.profile_iv:
                // The profile opens as a fragment hosted by TerminalActivity, with no arguments.
                TerminalActivity.launchFragment(this, ProfileMainFragment.class, null);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the camera as the splash does.
     */
    private void openCamera() {
        // These extras set up CameraActivity as the splash does; what each value means is decided
        // on the camera side.
        Bundle bundle = new Bundle();
        bundle.putInt("gallery_filter_mode", 2);
        bundle.putBoolean("is_single_photo", true);
        bundle.putBoolean("need_photo_effect", true);
        bundle.putBoolean("need_photo_tag", true);
        bundle.putBoolean("show_thumb", false);
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtras(bundle);
        // The camera's result comes back to this activity under request code 10013.
        startActivityForResult(intent, 10013);
    }

    private void openDiscover() {
        Intent intent = new Intent(this, DiscoverViewPagerActivity.class);
        // Before the server has answered, both extras carry the initial values: a null url and an
        // update time of 0.
        intent.putExtra("url", discoveryUrl);
        intent.putExtra("discoveryUpTime", discoveryUpTime);
        startActivity(intent);
    }
}
