package com.meltavex.tcamera.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.ui.gallery.GalleryState;
import com.meltavex.tcamera.android.publisher.ProductInfo;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.ui.gallery.FeedGalleryActivity;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.api.http.HttpResponseHandler;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileMainFragmentTest {

	@Rule
	public final StubLogin stub = new StubLogin();

	private ProfileMainFragment open() {
		return StubLogin.shown(StubLogin.openTerminal(ProfileMainFragment.class, null));
	}

	@Test
	public void uploadedPhotoShowsInTheGridAndOpensTheViewer() throws Exception {
		stub.login("qq-profile-user");
		final boolean[] uploaded = new boolean[1];
		ProductInfo item = ApiClient.newUploadPhotoRequest(77L);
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
				return fragment.adapter.getCount() == 1 && fragment.levelText.getText().toString().startsWith("Lv.");
			}
		});
		assertEquals(View.VISIBLE, fragment.pullListView.getVisibility());
		assertEquals(View.GONE, fragment.emptyTipLayout.getVisibility());
		PhotoItem photo = fragment.items.get(0);
		assertEquals(1, photo.type);
		assertNotNull(photo.mainUrl);

		View row = fragment.adapter.getView(0, null, new FrameLayout(fragment.getActivity()));
		assertTrue(row.findViewWithTag(0).performClick());
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FeedGalleryActivity.class.getName(), viewer.getComponent().getClassName());
		GalleryState state = (GalleryState) viewer.getSerializableExtra("gallery_state");
		assertEquals(photo.largeUrl, state.paths.get(0));
	}

	@Test
	public void loginAndSavedServerComeBackAfterARestart() throws Exception {
		stub.login("qq-restart-user");
		PreferenceStore.getInstance().init(RuntimeEnvironment.getApplication());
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
		assertEquals(View.VISIBLE, fragment.unloginLayout.getVisibility());
		assertEquals(View.GONE, fragment.pullListView.getVisibility());

		fragment.getView().findViewById(R.id.thrid_login_weibo).performClick();
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.pullListView.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(DeviceInfo.startTime > 0);
		assertEquals(View.GONE, fragment.unloginLayout.getVisibility());
		assertEquals("weibo_1000000001", DeviceInfo.lastUrl);
	}
}
