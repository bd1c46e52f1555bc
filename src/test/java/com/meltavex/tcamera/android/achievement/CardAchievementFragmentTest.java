/*
 * Drives the card achievement screen inside TerminalActivity against the stub server. The first
 * test signs in and reports action 0, waiting for its reply. It then opens the screen and checks
 * the card detail panel, the sticker button going from download to use, the picker it starts and
 * the share intent. The second test opens the screen signed out and signs in through its QQ
 * button. All waiting goes through StubLogin.await, which idles the main looper until the
 * condition holds or fails after 20 seconds.
 */
package com.meltavex.tcamera.android.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.thirdPart.share.ThirdShareActivity;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CardAchievementFragmentTest {

	/**
	 * Each test gets a fresh stub server, and the rule's stop drops the in-memory login, so the
	 * signed-out test starts with no session.
	 */
	@Rule
	public final StubLogin stub = new StubLogin();

	private CardAchievementFragment open() {
		// openTerminal launches through the application context and builds the TerminalActivity
		// that was started; shown returns the fragment held in its content container.
		return StubLogin.shown(StubLogin.openTerminal(CardAchievementFragment.class, null));
	}

	@Test
	public void litCardOpensItsDetailAndSharesItsLink() throws Exception {
		// Signs in with partner id "qq-card-user" and token "token-qq-card-user", and returns once
		// the login callback reports success.
		stub.login("qq-card-user");
		final boolean[] lit = new boolean[1];
		// The one-element array lets the anonymous callback set a flag that the await condition
		// below can read.
		ApiClient.haveAction(0, "", new ResultCallback() {
			public void onResult(RequestContext requestContext, JsonValue jsonValue) {
				lit[0] = true;
			}
		});
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return lit[0];
			}
		});

		// The screen is opened only after the action reply, so the cards it loads come after that
		// action.
		final CardAchievementFragment fragment = open();
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.achievementAdapter.getCount() == 2;
			}
		});
		// Inflates row 0 with a throwaway FrameLayout as parent, outside any list view, so its
		// card slots can be clicked directly.
		View row = fragment.achievementAdapter.getView(0, null, new FrameLayout(fragment.getActivity()));
		// Keeps the first stamp object of the first listed card, so the wait below can tell when
		// the detail holds a different object.
		final Object listed = ((CardInfo) fragment.cardList.get(0)).stamps.get(0);
		// performClick returns true only when the slot has a click listener.
		assertTrue(row.findViewById(R.id.card_layout_1).performClick());
		// Runs whatever the click posted before the detail views are read.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, fragment.detailLayout.getVisibility());
		assertEquals("Welcome", fragment.detailTitle.getText().toString());
		assertTrue(fragment.detailPic.getUri().endsWith("cards/1_light.png"));
		assertEquals("Log in for the first time", fragment.detailDescribe1.getText().toString());
		assertEquals("Log in once", fragment.detailDescribe2.getText().toString());
		assertTrue(fragment.detailSticker1.getUri().endsWith("stickers/1006.png"));
		assertTrue(fragment.detailSticker2.getUri().endsWith("stickers/1007.png"));
		assertFalse(row.findViewById(R.id.card_layout_2).isEnabled());

		final String use = fragment.getString(R.string.card_detail_user_stickers);
		// Compares identity only: the wait ends once the detail's first stamp is no longer the
		// object taken from the list.
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.cardInfo.stamps.get(0) != listed;
			}
		});
		assertEquals(fragment.getString(R.string.card_detail_download_stickers), fragment.useView.getText().toString());
		// The first click turns the label from the download text into the use text; the wait
		// checks for the use text.
		fragment.useView.performClick();
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return use.equals(fragment.useView.getText().toString());
			}
		});
		// With the label showing the use text, the click starts the sticker picker, and the picker
		// intent carries group 103.
		fragment.useView.performClick();
		Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(103L, picker.getExtras().getLong("default_select_group_id"));

		fragment.getView().findViewById(R.id.card_share_weixin).performClick();
		// nextStarted skips any other started intents until it finds the share activity.
		Intent share = StubLogin.nextStarted(ThirdShareActivity.class);
		assertEquals(3, share.getBundleExtra("bundle").getInt("share_type"));
		assertEquals("Welcome", share.getBundleExtra("bundle").getString("title"));
		assertTrue(share.getBundleExtra("bundle").getString("thumb_url").endsWith("cards/1_light.png"));
		// The key is spelled "share_targe_url", as written here; the link sits on the stub's
		// upload host.
		assertEquals(stub.server.getUploadUrl() + "/share/card/1", share.getBundleExtra("bundle").getString("share_targe_url"));
	}

	@Test
	public void loggedOutQqLoginThenShowsTheCards() throws Exception {
		// No login has been made, so the screen opens in its signed-out layout with no cards.
		final CardAchievementFragment fragment = open();
		assertEquals(View.VISIBLE, fragment.unloginLayout.getVisibility());
		assertEquals(View.VISIBLE, fragment.thirdLoginLayout.getVisibility());
		assertEquals(0, fragment.achievementAdapter.getCount());

		fragment.getView().findViewById(R.id.thrid_login_qq).performClick();
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.achievementAdapter.getCount() == 2;
			}
		});
		// A non-zero DeviceInfo.startTime shows the QQ login went through.
		assertTrue(DeviceInfo.startTime > 0);
		assertEquals(View.GONE, fragment.unloginLayout.getVisibility());
	}
}
