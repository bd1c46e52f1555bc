/*
 * Tests the Weibo share hand-off and its retry on failure. The first test follows the start intent
 * into ShareResponseActivity, waits for the request that activity sends, and feeds that request
 * back through newIntent as if it were Weibo's reply. The second test calls onResponse with a
 * failed response. It checks that the activity finishes and restarts itself with share_count
 * raised by one, and that a count of 6 starts no retry.
 */
package com.meltavex.tcamera.android.thirdPart.share.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.meltavex.tcamera.android.StubLogin;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.constant.WBConstants;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Weibo share: WeiboManager.shareContent opens ShareResponseActivity, which sends the image and text. */
@RunWith(RobolectricTestRunner.class)
public class ShareResponseActivityTest {

	@Rule
	public final StubLogin stub = new StubLogin();

	@Test
	public void shareSendsTheImageAndFinishesOnTheAnswer() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The image is served by the stub server, so the activity can load it before sending.
		String image = "http://127.0.0.1:" + stub.server.getPort() + "/files/stickers/1001.png";
		WeiboManager.getInstance(host).shareContent(host, image, "desc", "title");
		Intent start = shadowOf(host).getNextStartedActivity();
		// shareContent does not share directly. It starts ShareResponseActivity, which the test
		// then builds from that same intent.
		assertEquals(ShareResponseActivity.class.getName(), start.getComponent().getClassName());

		ActivityController<ShareResponseActivity> controller = Robolectric.buildActivity(ShareResponseActivity.class, start).setup();
		ShareResponseActivity activity = controller.get();
		Intent answer = null;
		// Polls for up to 20 seconds. Each round sleeps, runs posted main-looper work and checks
		// for a started activity, and the test fails if none appears in time.
		long end = System.currentTimeMillis() + 20000;
		while (answer == null) {
			if (System.currentTimeMillis() > end) {
				fail("no share request sent to Weibo");
			}
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			answer = shadowOf(activity).getNextStartedActivity();
		}
		// Handing the activity its own outgoing request stands in for the reply. The test expects
		// a finish and the success toast.
		controller.newIntent(answer);
		assertTrue(activity.isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedShareIsRetriedWithTheCount() {
		// Builds a minimal start intent: a Bundle under "bundle" with an empty thumb_url and
		// share_count 2.
		Intent start = new Intent();
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putString("thumb_url", "");
		bundle.putInt("share_count", 2);
		start.putExtra("bundle", bundle);
		ShareResponseActivity activity = Robolectric.buildActivity(ShareResponseActivity.class, start).setup().get();
		BaseResponse failed = new BaseResponse();
		failed.errCode = WBConstants.ErrorCode.ERR_FAIL;
		// A failed response finishes the activity at once. The retry starts only after a delay,
		// which 600 ms of looper time covers.
		activity.onResponse(failed);
		assertTrue(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent retry = shadowOf(activity).getNextStartedActivity();
		assertNotNull(retry);
		// The retry carries share_count 3, which is 2 plus 1.
		assertEquals(3, retry.getBundleExtra("bundle").getInt("share_count"));

		// The same intent is used again with share_count 6, and this time a failure starts
		// nothing.
		bundle.putInt("share_count", 6);
		ShareResponseActivity last = Robolectric.buildActivity(ShareResponseActivity.class, start).setup().get();
		last.onResponse(failed);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(shadowOf(last).getNextStartedActivity() != null);
	}
}
