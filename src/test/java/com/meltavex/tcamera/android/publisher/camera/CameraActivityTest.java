/*
 * Exercises CameraActivity under Robolectric with four test doubles: a camera shadow whose shot is
 * a small JPEG, a microphone shadow that returns silence at real-time pace, a media store provider
 * that records inserts, and a LocalApiHost for server replies. setUp registers a back and a front
 * camera, mounts storage, installs the media store and clears several CameraPrefs flags; tearDown
 * stops the API host. Tests start the activity from welcomeIntent and drive it with clicks, touch
 * events and list item clicks. They then wait with waitFor, which sleeps in real time and advances
 * the main looper together, so work on other threads and work posted to the looper both get to
 * finish. The checks cover photo capture and its broadcast, video recording and sharing, filters,
 * stored toggles, the shutter sound, tap focus and stickers.
 */
package com.meltavex.tcamera.android.publisher.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.meltavex.filter.gpuimage.FilterViewBinder;
import com.meltavex.filter.gpuimage.StickerFilter;
import com.meltavex.filter.gpuimage.StickerType;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.LocalApiHost;
import com.meltavex.tcamera.android.publisher.ComboEffect;
import com.meltavex.tcamera.android.publisher.PhotoVideoResultActivity;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.publisher.photo.PhotoEditActivity;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.CameraPrefs;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraActivityTest.JpegCamera.class, CameraActivityTest.Microphone.class})
public class CameraActivityTest {

	/** The camera of the test machine: its shot is a small JPEG. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// A 64x48 bitmap compressed at quality 90 gives a real, decodable JPEG. It goes
			// straight to the jpeg callback on the calling thread with a null Camera, and the
			// shutter and raw callbacks are never called.
			Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/**
	 * The microphone of the test machine: silence, 16 bit, in real time. Its smallest buffer holds whole frames, as a
	 * device's does (Robolectric's leaves out the channel count, which a stereo recorder refuses).
	 */
	@Implements(AudioRecord.class)
	public static class Microphone {
		@RealObject
		AudioRecord record;

		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format) {
			// Returns the bytes for a quarter second of 16-bit audio at the given channel count.
			// For example, 44100 Hz stereo gives 44100*2*2/4 = 44100 bytes, which is 11025 whole
			// 4-byte frames.
			return rate * channels * 2 / 4;
		}

		@Implementation
		protected int native_start(int event, int session) {
			// 0 is AudioRecord.SUCCESS, so recording appears to start.
			return 0;
		}

		@Implementation
		protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
			try {
				// Sleeps as long as size bytes would take to record: size*1000/(rate*2*channels)
				// ms. For example, 44100 bytes at 44100 Hz stereo waits 250 ms; an interrupt only
				// cuts the wait short.
				Thread.sleep(size * 1000L / (record.getSampleRate() * 2 * record.getChannelCount()));
			} catch (InterruptedException e) {
			}
			// Reports the whole request as read and leaves the caller's buffer as it was.
			return size;
		}
	}

	/** The media store of a device that keeps the legacy storage of this target: it takes the file path. */
	public static class LegacyMediaStore extends ContentProvider {
		/**
		 * Every insert in call order; the photo test reads the saved file path back from it.
		 */
		final List<ContentValues> inserted = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted.add(values);
			// Ids count up from 1 with the number of inserts.
			return ContentUris.withAppendedId(uri, inserted.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Always empty; without a projection the cursor still has an _id column.
			return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private LocalApiHost api;
	private LegacyMediaStore media;

	@Before
	public void setUp() throws Exception {
		api = new LocalApiHost();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		media = new LegacyMediaStore();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		// Facing 0 is the back camera and 1 the front, as in the Camera.CameraInfo constants, and
		// both are mounted at 90 degrees.
		for (int facing = 0; facing < 2; facing++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			info.orientation = 90;
			ShadowCamera.addCameraInfo(facing, info);
		}
		// Clears the guide and first-open flags before every test, so each launch starts from the
		// same stored state.
		CameraPrefs prefs = new CameraPrefs(RuntimeEnvironment.getApplication());
		prefs.setStampGuideFlag(false);
		prefs.setCameraGuideFlag(false);
		prefs.setFirstOpenCameraStampGroup(false);
		prefs.setFirstOpenCameraStampChild(false);
		prefs.setFirstOpenVideo(false);
	}

	@After
	public void tearDown() {
		api.stop();
	}

	// The extras a caller passes; withoutExtrasItFinishes shows that a launch without them
	// finishes at once.
	static Intent welcomeIntent() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
		intent.putExtra("gallery_filter_mode", 2);
		intent.putExtra("is_single_photo", true);
		intent.putExtra("need_photo_effect", true);
		intent.putExtra("need_photo_tag", true);
		intent.putExtra("show_thumb", false);
		return intent;
	}

	static CameraActivity launch(Intent intent) {
		return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms, running every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// Each round sleeps 20 ms of real time and advances the looper 20 ms, so both background
	// threads and delayed main-thread tasks make progress. After ms of real time the final check
	// fails with "timed out".
	static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static MotionEvent touch(int action, long down, float x, float y) {
		return touch(action, down, 0, x, y);
	}

	static MotionEvent touch(int action, long down, long after, float x, float y) {
		// The event time is down plus after, so all events of one gesture share a down time; the
		// meta state is 0.
		return MotionEvent.obtain(down, down + after, action, x, y, 0);
	}

	// Returns the first broadcast with CameraIntentKeys.saveAction, or null if none has been sent
	// yet.
	static Intent savedBroadcast() {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (CameraIntentKeys.saveAction.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void withoutExtrasItFinishes() {
		Intent bare = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
		// A bare intent without extras finishes the activity during setup.
		assertTrue(launch(bare).isFinishing());

		CameraActivity activity = launch(welcomeIntent());
		assertFalse(activity.isFinishing());
		assertEquals(View.GONE, activity.findViewById(R.id.picture_thumbnail).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_button).getVisibility());
		assertTrue(activity.findViewById(R.id.take_picture_button).isEnabled());
	}

	@Test
	public void aPhotoOpensTheEditorAndIsBroadcast() throws Exception {
		CameraActivity activity = launch(welcomeIntent());
		// Sends receiverReadyAction and runs the looper briefly before the shutter is pressed.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CameraIntentKeys.receiverReadyAction));
		idle(10);
		activity.findViewById(R.id.take_picture_button).performClick();
		ShadowActivity shadow = shadowOf(activity);
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null, 10000);

		Intent editor = shadow.getNextStartedActivityForResult().intent;
		assertEquals(PhotoEditActivity.class.getName(), editor.getComponent().getClassName());
		ArrayList<?> photos = (ArrayList<?>) editor.getSerializableExtra("photo_info_list");
		assertEquals(1, photos.size());
		assertTrue(editor.getBooleanExtra("is_single_photo", false));
		assertFalse(activity.isFinishing());

		// The save broadcast may come after the editor is started, so it is awaited separately.
		waitFor(() -> savedBroadcast() != null, 2000);
		assertTrue(savedBroadcast().getBooleanExtra("result", false));
		assertEquals(1, media.inserted.size());
		// The provider receives the saved file's path in the DATA column, and that file must not
		// be empty.
		assertTrue(new File(media.inserted.get(0).getAsString(MediaStore.Images.Media.DATA)).length() > 0);
	}

	@Test
	public void withoutPhotoEffectThePhotoGoesBackToTheCaller() throws Exception {
		Intent intent = welcomeIntent();
		// With need_photo_effect false the photo goes back as the activity's result instead of to
		// the editor.
		intent.putExtra("need_photo_effect", false);
		CameraActivity activity = launch(intent);
		activity.findViewById(R.id.take_picture_button).performClick();
		waitFor(activity::isFinishing, 10000);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertNotNull(shadowOf(activity).getResultIntent().getSerializableExtra("photo_info_list"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void holdingTheShutterRecordsAVideo() throws Exception {
		CameraActivity activity = launch(welcomeIntent());
		View shutter = activity.findViewById(R.id.take_picture_button);
		long down = SystemClock.uptimeMillis();
		// Pressing the shutter starts a recording; the press is not released until the checks
		// below are done.
		activity.onTouch(shutter, touch(MotionEvent.ACTION_DOWN, down, 10, 10));
		waitFor(() -> activity.recording, 3000);
		assertEquals(View.VISIBLE, activity.videoTimeLayout.getVisibility());

		// the preview sends its frames; the bar is filled in fifteen seconds: after two it is far from full and
		// still running
		long twoSeconds = System.currentTimeMillis() + 2000;
		// Each poll calls filmed and so feeds one frame; the wait lasts until two real seconds
		// have passed.
		waitFor(() -> filmed() && System.currentTimeMillis() > twoSeconds, 3000);
		assertTrue(activity.recording);
		// A max of 1500 over the 15-second limit is 100 per second, so about 200 after two
		// seconds; the bound of 400 leaves room for timing slack.
		assertEquals(1500, activity.videoProgress.getMax());
		assertTrue(activity.videoProgress.getProgress() < 400);

		waitFor(() -> filmed() && activity.touchMillis >= 3, 3000);
		// The release uses the same down time as the press.
		activity.onTouch(shutter, touch(MotionEvent.ACTION_UP, down, 10, 10));
		assertFalse(activity.recording);
		Intent result = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PhotoVideoResultActivity.class.getName(), result.getComponent().getClassName());
		File video = new File(result.getStringExtra("mPhotoVideoPath"));
		// The clip is written as output.mp4 under a TCamera directory.
		assertTrue(video.getPath().endsWith("/TCamera/output.mp4"));
		assertTrue(video.length() > 0);
		long duration = result.getLongExtra("duration", 0);
		assertTrue(duration >= 2000);

		// the result screen takes the recorded sound's length and composes the shared video of it
		PhotoVideoResultActivity screen = Robolectric.buildActivity(PhotoVideoResultActivity.class, result).setup().get();
		// The seek bar's max must be within 400 ms of the duration the camera reported.
		assertEquals(duration, ((SeekBar) screen.findViewById(R.id.video_play_seekbar)).getMax(), 400);
		screen.findViewById(R.id.video_share).performClick();
		View loading = screen.findViewById(R.id.video_loading_layout);
		waitFor(() -> loading.getVisibility() == View.GONE, 20000);
		// The share click writes a shortVideo_*.mp4 file into the save directory, and the first
		// match is probed.
		File[] shared = new File(AppUtils.getSaveDir()).listFiles((d, n) -> n.startsWith("shortVideo_") && n.endsWith(".mp4"));
		Map<String, Long> streams = streams(shared[0]);
		assertEquals(duration, streams.get("audio"), 400);
		// The audio track may differ from the recorded duration by up to 400 ms, and the video
		// track by up to 200 ms.
		assertEquals(duration, streams.get("video"), 200);
	}

	/** The preview renderer hands its listener a camera frame, NV21 at the recording's 768x432. */
	static boolean filmed() {
		// 768*432*3/2 = 497664 zero bytes, a full-size luma plane plus half as much chroma as NV21
		// lays out. Returning true lets the call sit inside a waitFor condition, so every poll
		// feeds one frame.
		FilterViewBinder.frameListener.onAudioData(new byte[768 * 432 * 3 / 2]);
		return true;
	}

	/** The length in ms of each stream of a media file, by type ("video", "audio"), from ffprobe. */
	static Map<String, Long> streams(File file) throws Exception {
		// ffprobe must be on the PATH; with csv=p=0 each output line reads "codec_type,duration",
		// e.g. "video,2.345000".
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,duration",
				"-of", "csv=p=0", file.getPath()).start();
		Map<String, Long> lengths = new HashMap<String, Long>();
		for (String line : new String(probe.getInputStream().readAllBytes()).trim().split("\n")) {
			String[] fields = line.split(",");
			// Seconds become rounded milliseconds, so 2.345 gives 2345; a second stream of the
			// same type replaces the first.
			lengths.put(fields[0], Math.round(Double.parseDouble(fields[1]) * 1000));
		}
		return lengths;
	}

	@Test
	public void aShortHoldDropsTheClipAndTakesAPhoto() throws Exception {
		CameraActivity activity = launch(welcomeIntent());
		View shutter = activity.findViewById(R.id.take_picture_button);
		long down = SystemClock.uptimeMillis();
		activity.onTouch(shutter, touch(MotionEvent.ACTION_DOWN, down, 10, 10));
		waitFor(() -> activity.recording, 3000);
		// A release right after recording starts is handled (onTouch returns true), ends the
		// recording and leads to the photo editor instead of a video result.
		assertTrue(activity.onTouch(shutter, touch(MotionEvent.ACTION_UP, down, 10, 10)));
		assertFalse(activity.recording);
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000);
		assertEquals(PhotoEditActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void recordingStopsByItselfAtTheLimit() throws Exception {
		CameraActivity activity = launch(welcomeIntent());
		// Shrinks the recording limit so it is reached within the wait below without releasing the
		// shutter.
		activity.maxRecordTime = 50;
		View shutter = activity.findViewById(R.id.take_picture_button);
		activity.onTouch(shutter, touch(MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 10, 10));
		waitFor(() -> activity.recording, 3000);
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000);
		assertFalse(activity.recording);
		assertEquals(View.GONE, activity.videoTimeLayout.getVisibility());
		assertEquals(PhotoVideoResultActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aFilterIsChosenByTapOrSwipe() {
		CameraActivity activity = launch(welcomeIntent());
		activity.findViewById(R.id.filter_button).performClick();
		assertEquals(View.VISIBLE, activity.filterListView.getVisibility());
		assertEquals(View.GONE, activity.takePictureLayout.getVisibility());

		// Tapping position 2 selects that filter and applies it both to the activity and to the
		// shared StickerFilter.
		activity.filterListView.performItemClick(null, 2, 2);
		ComboEffect chosen = activity.filterAdapter.getFilterItem(2);
		assertEquals(2, activity.filterAdapter.getSelectedIndex());
		assertEquals(chosen.filter, activity.currentFilter);
		assertEquals(chosen.filter, StickerFilter.getFilterMode());

		long down = SystemClock.uptimeMillis();
		// A leftward swipe of 200 px in 20 ms, from x 300 to 100 with y nearly constant, moves the
		// selection to the next filter, from 2 to 3, and hides the filter list.
		activity.detector.onTouchEvent(touch(MotionEvent.ACTION_DOWN, down, 0, 300, 500));
		activity.detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, down, 10, 200, 502));
		activity.detector.onTouchEvent(touch(MotionEvent.ACTION_UP, down, 20, 100, 505));
		assertEquals(3, activity.filterAdapter.getSelectedIndex());
		assertEquals(activity.filterAdapter.getFilterItem(3).filter, StickerFilter.getFilterMode());
		assertEquals(View.GONE, activity.filterListView.getVisibility());
	}

	@Test
	public void togglesAreStoredAndShown() {
		CameraActivity activity = launch(welcomeIntent());
		SharedPreferences prefs = activity.getSharedPreferences("camera_setting", Context.MODE_PRIVATE);
		ImageView flash = (ImageView) activity.findViewById(R.id.camera_setting_flash);

		flash.performClick();
		// The default camera reports no flash, so a tap only shows this toast and stores nothing.
		assertEquals("不支持闪光灯", ShadowToast.getTextOfLatestToast());
		assertEquals(0, prefs.getInt("mFlashModeIndex", 0));

		// Switching cameras stores facing index 0. This camera accepts the flash, so the next tap
		// stores index 1, shows the "on" icon and sets FLASH_MODE_ON on the camera.
		activity.findViewById(R.id.camera_setting_switch).performClick();
		assertEquals(0, prefs.getInt("mFacingModeIndex", 1));
		flash.performClick();
		assertEquals(1, prefs.getInt("mFlashModeIndex", 0));
		assertEquals(R.drawable.camera_setting_flash_on_normal, shadowOf(flash.getDrawable()).getCreatedFromResId());
		assertEquals(Camera.Parameters.FLASH_MODE_ON, activity.cameraManager.camera.getParameters().getFlashMode());

		ImageView ratio = (ImageView) activity.findViewById(R.id.camera_setting_ratio);
		// The ratio starts at 4:3, and one tap stores index 0 with the 1:1 icon; that icon is kept
		// for the relaunch check.
		assertEquals(R.drawable.camera_setting_ratio_43, shadowOf(ratio.getDrawable()).getCreatedFromResId());
		ratio.performClick();
		assertEquals(0, prefs.getInt("mRatioModeIndex", 1));
		int squareIcon = shadowOf(ratio.getDrawable()).getCreatedFromResId();
		assertEquals(R.drawable.camera_setting_ratio_11, squareIcon);

		activity.findViewById(R.id.camera_setting_grid).performClick();
		assertEquals(1, prefs.getInt("mGridModeIndex", 0));
		assertEquals(View.INVISIBLE, activity.gridCover.getVisibility());

		ImageView dark = (ImageView) activity.findViewById(R.id.camera_setting_dark);
		dark.performClick();
		assertEquals(0, prefs.getInt("mDarkCornerIndex", 1));
		assertEquals(R.drawable.camera_setting_dark_on, shadowOf(dark.getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.camera_setting_face_gaussian_blur).performClick();
		assertEquals(0, prefs.getInt("mFaceGaussianBlurIndex", 1));

		// A second launch reads the same camera_setting preferences and must show the square ratio
		// icon and the grid state chosen above.
		CameraActivity again = launch(welcomeIntent());
		assertEquals(squareIcon,
				shadowOf(((ImageView) again.findViewById(R.id.camera_setting_ratio)).getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, again.gridCover.getVisibility());
	}

	@Test
	public void theShutterSoundsAfterSwitchingCameras() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Any call in a state the player does not allow fails the test through ASSERT, and every
		// created player is collected so the latest can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			players.add(shadow);
		});
		// Gives the camera click sound a 300 ms length so the shadow player can prepare and start
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse("file:///system/media/audio/ui/camera_click.ogg")), new ShadowMediaPlayer.MediaInfo(300, 0));
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		CameraActivity activity = launch(welcomeIntent());
		activity.findViewById(R.id.camera_setting_switch).performClick();
		activity.findViewById(R.id.take_picture_button).performClick();
		// The last player created belongs to this shot, so it must be playing.
		ShadowMediaPlayer shutter = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, shutter.getState());
		// Waits for the editor so the capture finishes inside this test.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000);
	}

	@Test
	public void aTapFocusesTheBackCamera() {
		CameraActivity activity = launch(welcomeIntent());
		activity.findViewById(R.id.camera_setting_switch).performClick();
		// Lets the camera switch and its delayed work settle before the tap; the focus indicator
		// is then hidden, so only the tap can show it.
		idle(1100);
		activity.focusLayout.setVisibility(View.GONE);
		long down = SystemClock.uptimeMillis();
		activity.detector.onTouchEvent(touch(MotionEvent.ACTION_DOWN, down, 200, 300));
		activity.detector.onTouchEvent(touch(MotionEvent.ACTION_UP, down, 200, 300));
		assertEquals(View.VISIBLE, activity.focusLayout.getVisibility());
		ShadowCamera camera = shadowOf(activity.cameraManager.camera);
		assertTrue(camera.hasRequestedAutoFocus());
		// A successful autofocus callback hides the indicator again.
		camera.invokeAutoFocusCallback(true, activity.cameraManager.camera);
		assertEquals(View.GONE, activity.focusLayout.getVisibility());
	}

	@Test
	public void theVideoButtonHandsOverToTheCaller() {
		CameraActivity activity = launch(welcomeIntent());
		activity.findViewById(R.id.video_button).performClick();
		// 1024 is the result code the video button finishes with.
		assertEquals(1024, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void stickerGroupsComeFromTheServer() throws Exception {
		// Canned replies: two groups, 7 and 8, and one chart, 31, in group 7.
		api.replies.put("/api/xiaotie/getDynamicGroupList",
				"{\"list\":[{\"id\":1,\"create_time\":5,\"tinyUrl\":\"\",\"groupId\":7},"
						+ "{\"id\":2,\"create_time\":6,\"tinyUrl\":\"\",\"groupId\":8}]}");
		api.replies.put("/api/xiaotie/getDynamicChartByGroup",
				"{\"list\":[{\"chartId\":31,\"create_time\":5,\"tinyUrl\":\"\",\"groupId\":7,\"chartName\":\"cat\","
						+ "\"addressAndroid\":\"http://127.0.0.1:1/cat.zip\",\"hasMore\":false,\"newChart\":true,"
						+ "\"shareText\":\"\",\"autoDownload\":false}]}");
		CameraActivity activity = launch(welcomeIntent());
		activity.findViewById(R.id.stamp_button).performClick();
		idle(10);
		assertEquals(View.VISIBLE, activity.stampGroupLayout.getVisibility());
		// The child list holds two entries: the first is marked allDownloaded and the second is
		// chart 31.
		waitFor(() -> activity.stampGroupAdapter.getCount() == 2, 5000);
		waitFor(() -> activity.stampChildAdapter.getCount() == 2, 5000);
		assertTrue(((DystickerChirdInfo) activity.chirdInfos.get(0)).allDownloaded);
		assertEquals(31, ((DystickerChirdInfo) activity.chirdInfos.get(1)).chartId);
		// The chart list must be requested only once.
		assertEquals(1, api.count("/api/xiaotie/getDynamicChartByGroup"));
	}

	@Test
	public void aStickerWithoutConfigShowsNothing() throws Exception {
		CameraActivity activity = launch(welcomeIntent());
		File unpacked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sticker");
		unpacked.mkdirs();
		DystickerChirdInfo sticker = new DystickerChirdInfo();
		sticker.chartId = 31;
		sticker.chartName = "cat";
		// Marks the sticker as download state 3, with an empty unpacked directory beside its zip
		// path, so there is no config to read.
		sticker.downloadState = 3;
		sticker.zipPath = unpacked.getPath() + ".zip";
		List<DystickerChirdInfo> stickers = new ArrayList<DystickerChirdInfo>();
		stickers.add(sticker);
		activity.chirdInfos = stickers;
		// Sets the first-open group flag, which the tap must clear.
		new CameraPrefs(activity).setFirstOpenCameraStampGroup(true);

		// The tap leaves no sticker and no mask applied and keeps the no-face hint hidden.
		activity.stampChildListView.performItemClick(null, 0, 31);
		assertEquals(StickerType.NO_STICKER, StickerFilter.getStickerType());
		assertFalse(StickerFilter.hasMaskLayer());
		assertEquals(View.GONE, activity.findViewById(R.id.txt_noface_toast).getVisibility());
		assertFalse(new CameraPrefs(activity).isFirstOpenCameraStampGroup());
	}

	@Test
	public void aTappedStickerIsAppliedOnceDownloaded() throws Exception {
		// Builds a zip in memory holding one "config" entry that describes a type A sticker, 100
		// wide and 50 high.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream entries = new ZipOutputStream(zip);
		entries.putNextEntry(new ZipEntry("config"));
		entries.write(("{\"type\":\"A\",\"name\":\"face.flv\",\"num\":10,\"width\":100,\"height\":50,"
				+ "\"refpts_num\":3,\"refpts\":[0,25,100,25,50,40]}").getBytes("UTF-8"));
		entries.closeEntry();
		entries.close();
		// A JDK HTTP server on a free local port serves that zip for any path.
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, zip.size());
			exchange.getResponseBody().write(zip.toByteArray());
			exchange.close();
		});
		files.start();
		try {
			CameraActivity activity = launch(welcomeIntent());
			DystickerChirdInfo sticker = new DystickerChirdInfo();
			sticker.chartId = 32;
			sticker.chartName = "dog";
			sticker.downloadAddress = "http://127.0.0.1:" + files.getAddress().getPort() + "/dog.zip";
			List<DystickerChirdInfo> stickers = new ArrayList<DystickerChirdInfo>();
			stickers.add(sticker);
			activity.chirdInfos = stickers;

			activity.stampChildListView.performItemClick(null, 0, 32);
			// Type A in the config becomes FACE_NOSE_A once the download is unpacked.
			waitFor(() -> StickerFilter.getStickerType() == StickerType.FACE_NOSE_A, 10000);
			// The zip is unpacked into a directory named like zipPath without ".zip".
			assertTrue(new File(sticker.zipPath.replace(".zip", ""), "config").exists());
			// The frame source takes its width from the config.
			assertEquals(100, StickerFilter.getFrameSource().getWidth());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_noface_toast).getVisibility());
		} finally {
			// Stops the server without delay, even when an assertion has failed.
			files.stop(0);
		}
	}
}
