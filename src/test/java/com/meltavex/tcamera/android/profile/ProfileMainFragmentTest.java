/*
 * Exercises the profile screen against the stub server supplied by the StubLogin rule: QQ and
 * Weibo login, login kept across a restart, the photo and video grid, and a server that goes
 * silent. Each test opens the fragment through open(), acts on its views, then polls with
 * StubLogin.await, because server replies and image loads arrive asynchronously. Uploads are done
 * first, through HttpResponseHandler or VideoQueueTest, so the grid loads with one item.
 */
package com.meltavex.tcamera.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.ui.gallery.GalleryState;
import com.meltavex.tcamera.android.publisher.ProductInfo;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.ui.gallery.FeedGalleryActivity;
import com.meltavex.tcamera.android.ui.video.SingleVideoView;
import com.meltavex.tcamera.android.upload.VideoQueueTest;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.api.http.HttpResponseHandler;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ProfileMainFragmentTest {

	@Rule
	public final StubLogin stub = new StubLogin();

	private ProfileMainFragment open() {
		// Opens ProfileMainFragment in StubLogin's terminal host with no arguments and returns it
		// once shown.
		return StubLogin.shown(StubLogin.openTerminal(ProfileMainFragment.class, null));
	}

	@Test
	public void uploadedPhotoShowsInTheGridAndOpensTheViewer() throws Exception {
		stub.login("qq-profile-user");
		// A one-element array lets the anonymous callback set a flag that the test thread can
		// poll.
		final boolean[] uploaded = new boolean[1];
		ProductInfo item = ApiClient.newUploadPhotoRequest(77L);
		// Any real PNG serves as the upload body, and the stub's sticker image is used.
		byte[] png = Files.readAllBytes(new File("stubs/server-data/stickers/1001.png").toPath());
		item.setRequest(ApiClient.buildPhotoUploadRequest(1L, 77L, 1, png, "-1", 1));
		item.setCallback(new ResultCallback() {
			public void onResult(RequestContext requestContext, JsonValue jsonValue) {
				uploaded[0] = true;
			}
		});
		HttpResponseHandler.getInstance().enqueue(item);
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return uploaded[0];
			}
		});

		final ProfileMainFragment fragment = open();
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				// The grid count and the Lv. prefix come from separate replies, so both are
				// awaited together.
				return fragment.adapter.getCount() == 1 && fragment.levelText.getText().toString().startsWith("Lv.");
			}
		});
		assertEquals(View.VISIBLE, fragment.pullListView.getVisibility());
		assertEquals(View.GONE, fragment.emptyTipLayout.getVisibility());
		PhotoItem photo = fragment.items.get(0);
		assertEquals(1, photo.type);
		assertNotNull(photo.mainUrl);

		// A row is built straight from the adapter, and its first cell is found by the tag 0.
		View row = fragment.adapter.getView(0, null, new FrameLayout(fragment.getActivity()));
		final ImageView cell = row.findViewWithTag(0);
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return cell.getDrawable() instanceof BitmapDrawable;
			}
		});
		assertEquals(300, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
		assertTrue(cell.performClick());
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FeedGalleryActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer receives a GalleryState whose first path is the item's large URL, not its
		// main URL.
		GalleryState state = (GalleryState) viewer.getSerializableExtra("gallery_state");
		assertEquals(photo.largeUrl, state.paths.get(0));
	}

	@Test
	public void loginAndSavedServerComeBackAfterARestart() throws Exception {
		stub.login("qq-restart-user");
		PreferenceStore.getInstance().init(RuntimeEnvironment.getApplication());
		// Saving the stub's API URL as the server address lets the level request made after
		// restartApp reach the stub.
		PreferenceStore.getInstance().setIp(stub.server.getApiUrl());
		StubLogin.restartApp();
		final ProfileMainFragment fragment = open();
		assertEquals(View.GONE, fragment.unloginLayout.getVisibility());
		// The level comes from the saved server, asked with the saved session.
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return "Lv.1".equals(fragment.levelText.getText().toString());
			}
		});
	}

	@Test
	public void weiboLoginShowsTheProfileUnderTheWeiboName() throws Exception {
		final ProfileMainFragment fragment = open();
		// With nobody logged in, a fresh fragment shows the login buttons and hides the list.
		assertEquals(View.VISIBLE, fragment.unloginLayout.getVisibility());
		assertEquals(View.GONE, fragment.pullListView.getVisibility());

		fragment.getView().findViewById(R.id.thrid_login_weibo).performClick();
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.pullListView.getVisibility() == View.VISIBLE;
			}
		});
		// After Weibo login, startTime holds a non-zero value and lastUrl holds the Weibo user id
		// the stub returns.
		assertTrue(DeviceInfo.startTime > 0);
		assertEquals(View.GONE, fragment.unloginLayout.getVisibility());
		assertEquals("weibo_1000000001", DeviceInfo.lastUrl);
	}

	@Test
	public void qqLoginShowsLoggingInOnlyOnceQqAnswers() throws Exception {
		final ProfileMainFragment fragment = open();
		fragment.getView().findViewById(R.id.thrid_login_qq).performClick();
		// Checked right after the click, before the QQ reply has been handled.
		assertEquals(View.GONE, fragment.loggingInLayout.getVisibility());
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.pullListView.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, fragment.unloginLayout.getVisibility());
	}

	@Test
	public void shortVideoCellStartsThePlayerWhichPreparesTheVideo() throws Exception {
		stub.login("qq-video-user");
		// Uploads one short video, so the grid's single item is of type 2.
		VideoQueueTest.uploadVideo();
		final ProfileMainFragment fragment = open();
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.adapter.getCount() == 1;
			}
		});
		PhotoItem video = fragment.items.get(0);
		assertEquals(2, video.type);
		View row = fragment.adapter.getView(0, null, new FrameLayout(fragment.getActivity()));
		assertTrue(row.findViewWithTag(0).performClick());

		Intent intent = StubLogin.nextStarted(SingleVideoView.class);
		assertEquals(video.id, intent.getLongExtra("sourceId", 0));
		assertEquals(DeviceInfo.startTime, intent.getLongExtra("uid", 0));
		// Registers a 5000 ms duration for the video's mp4 URL with ShadowMediaPlayer so the
		// player can prepare it; 5000 ms shows as 00:05 in the end label.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.mp4Url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		final SingleVideoView player = Robolectric.buildActivity(SingleVideoView.class, intent).setup().get();
		// The surface callback is invoked directly with a null holder to let playback start.
		player.surfaceCreated(null);
		final TextView total = player.findViewById(R.id.progress_end);
		final TextView current = player.findViewById(R.id.progress_begin);
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return total.getText().toString().equals("00:05");
			}
		});
		// Advancing the main looper by two seconds moves the current-position label to 00:02.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return current.getText().toString().equals("00:02");
			}
		});
	}

	@Test
	public void weiboLoginWithNoReplyShowsTheLoginButtonsAgain() throws Exception {
		final ProfileMainFragment fragment = open();
		// Stopping the stub before the click leaves the Weibo login with no reply.
		stub.server.stop();
		// Drains earlier main-thread tasks, so the single task run after the click belongs to the
		// login.
		ShadowLooper.idleMainLooper();
		fragment.getView().findViewById(R.id.thrid_login_weibo).performClick();
		// Running exactly one task shows the logging-in layout before the failed login is handled.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(fragment.loggingInLayout.isShown());
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.unloginLayout.isShown();
			}
		});
		// Once the failure is handled, the logging-in layout is gone again.
		assertEquals(View.GONE, fragment.loggingInLayout.getVisibility());
	}
}
