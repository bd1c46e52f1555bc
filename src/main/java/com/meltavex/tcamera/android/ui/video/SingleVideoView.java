/*
 * Full-screen activity that plays one short video on a SurfaceView. Once the surface exists it
 * either plays a known path or asks the API for an mp4 address, then prepares a MediaPlayer
 * asynchronously; onPrepared starts playback and a once-a-second timer task that feeds the seek
 * bar. Progress is tracked by playState plus flags for a pending request, stalled buffering and a
 * destroyed activity. Taps on the background or back button close it, and so do taps on the video
 * once it is no longer loading; completion also closes it.
 */
package com.meltavex.tcamera.android.ui.video;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.img.recycling.ImageLoadOptions;
import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 单个视频查看activity
 */
public class SingleVideoView extends
		BaseFragmentActivity
		implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,
		View.OnClickListener, UnsupportedDevices {

	MediaPlayer mediaPlayer;

	SurfaceView surfaceView;

	AutoAttachRecyclingImageView coverImage;

	ImageView loadingImage;

	public LinearLayout seekBarLayout;

	TextView currentTimeText;

	private TextView totalTimeText;

	public SeekBar seekBar;
	
	ImageView backButton;
	
	ImageView arrowImage;
	
	View bgView;

	SurfaceHolder surfaceHolder;
	/**
	 * surface 是否建好
	 */
	boolean surfaceReady = false;

	/**
	 * 当前的状态
	 */
	PlayerState playState = PlayerState.LOADING;
	
	long userId;
	
	long sourceId;
	/**
	 * 是否是本地视频
	 */
	boolean isLocal = false;
	/**
	 * 是否正在请求 url
	 */
	boolean isRequesting = false;

	/**
	 * Set in onDestroy so a URL result arriving afterwards is ignored.
	 */
	boolean isFinished = false;

	String localPath;

	String coverUrl;

	int coverWidth;

	// 显示封面的选项参数
	ImageLoadOptions displayOptions;

	/**
	 * Used only to delay showing the playing UI after preparation.
	 */
	Handler handler = new Handler();

	int duration = 0;

	/**
	 * 播放进度是否超过了缓冲进度而停滞在loading状态
	 */
	boolean isStalled = false;
	/**
	 * 更新进度事件
	 */
	Handler progressHandler = new Handler() {
		// The bar and time label move only once the player position has reached the seek
		// listener's target, so an older position does not overwrite a pending seek.
		@Override
		public void handleMessage(Message msg) {
			if (mediaPlayer != null) {
				int position = mediaPlayer.getCurrentPosition();
				if (seekListener != null
						&& position >= seekListener.getSeekPosition()) {
					seekBar.setProgress(position);
					currentTimeText.setText(TimeFormatter.formatTime(position));
				}
			}
		}
	};
	SingleVideoSeekListener seekListener = null;
	private Timer progressTimer;
	private TimerTask progressTask;

	/**
	 * No localpath extra is added, so playback begins with a URL request once the surface is
	 * ready.
	 */
	public static void start5(BaseFragmentActivity context, long sourceId,
			long uid, String coverpath) {
		Intent intent = new Intent(context, SingleVideoView.class);
		intent.putExtra("sourceId", sourceId);
		intent.putExtra("video_cover", coverpath);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}

	/**
	 * A new player is bound to the surface and prepared asynchronously; onPrepared starts it.
	 * Setup exceptions are only printed.
	 */
	private void preparePlayer(String localPath) {

		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setDataSource(localPath);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * With isPause the times and seek bar stay for resuming and the state becomes PAUSING;
	 * otherwise they are zeroed and hidden and the state becomes IDLE.
	 */
	private void resetPlayerUi(boolean isPause) {
		coverImage.setVisibility(View.GONE);
		loadCover();
		((AnimationDrawable) loadingImage.getDrawable()).stop();

		playState = isPause ? PlayerState.PAUSING : PlayerState.IDLE;
		loadingImage.setVisibility(View.GONE);
		arrowImage.setVisibility(View.VISIBLE);
		if (!isPause) {
			currentTimeText.setText("00:00");
			totalTimeText.setText("00:00");
			seekBar.setProgress(0);
			seekBar.setMax(0);
			seekBar.setSecondaryProgress(0);
			seekBarLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Works as a toggle: with no player one is prepared; PAUSING resumes; COMPLETED prepares
	 * again; any other state pauses. An IllegalStateException leads to a fresh prepare.
	 */
	private void startPlayback() {
		if (TextUtils.isEmpty(localPath)) {
			AppUtils.showMessage("未知异常",false);
			return;
		}
		if (mediaPlayer == null) {
			// Skips showLoading when already LOADING, as on the first play after the URL request
			// showed it.
			if (playState != PlayerState.LOADING) {
				showLoading();
			}
			preparePlayer(localPath);
		} else {
			try {
				if (playState == PlayerState.PAUSING) {
					mediaPlayer.start();
					showPlaying();
				} else if (playState == PlayerState.COMPLETED) {
					showLoading();
					preparePlayer(localPath);
				} else {
					// 暂停播放
					pausePlayback();
				}
			} catch (IllegalStateException e) {
				Log.d("lee", " here error");
				e.printStackTrace();
				preparePlayer(localPath);
			}
		}
	}

	private void updateDuration() {
		// The duration in milliseconds is also the seek bar maximum, so progress and secondary
		// progress are in milliseconds too.
		duration = mediaPlayer.getDuration();
		totalTimeText.setText(TimeFormatter.formatTime(duration));
		seekBar.setMax(duration);
	}

	/**
	 * The buffered percent becomes milliseconds on the main handler; 40 percent of a 30000 ms clip
	 * sets 12000. It uses the cached duration, which stays 0 until onPrepared.
	 */
	private void updateSecondaryProgress(final int percent) {
		TCameraApplication.getHandler().post(new Runnable() {
			@Override
			public void run() {
				AppUtils.log("setIdleProgresssetIdleProgresssetIdleProgress", " "
						+ (percent * mediaPlayer.getDuration() / 100) + "   "
						+ percent + "   " + mediaPlayer.getDuration());
				seekBar.setSecondaryProgress(percent * duration / 100);
			}
		});
	}

	/**
	 * Shows the spinner while playback is ahead of the buffered position, resuming a paused
	 * player, and hides it once buffering catches up; isStalled limits each change to the moment
	 * it flips.
	 */
	final void updateLoadingIndicator() {

		// 播放进度大于缓冲进度
		AppUtils.log("handleLockedhandleLocked ", " " + seekBar.getProgress() + "   ");
		if (seekBar.getProgress() > seekBar.getSecondaryProgress()) {
			if (!isStalled) {
				// 未被卡住,展示loading UI
				isStalled = true;
				loadingImage.setVisibility(View.VISIBLE);
				((AnimationDrawable) loadingImage.getDrawable()).start();
				arrowImage.setVisibility(View.INVISIBLE);
				if (mediaPlayer != null && playState == PlayerState.PAUSING) {
					mediaPlayer.start();
				}
			}
		} else {
			if (isStalled) {
				isStalled = false;
				loadingImage.setVisibility(View.INVISIBLE);
				((AnimationDrawable) loadingImage.getDrawable()).stop();
			}
		}
	}

	/**
	 * 展示正在播放的ui
	 */
	final void showPlaying() {
		coverImage.setVisibility(View.GONE);
		arrowImage.setVisibility(View.GONE);
		((AnimationDrawable) loadingImage.getDrawable()).stop();
		loadingImage.setVisibility(View.GONE);
		seekBarLayout.setVisibility(View.GONE);
		playState = PlayerState.PLAYING;
	}

	/**
	 * 展示 loading 的 ui
	 */
	private void showLoading() {
		coverImage.setVisibility(View.GONE);
		arrowImage.setVisibility(View.GONE);
		seekBarLayout.setVisibility(View.GONE);
		loadCover();
		((AnimationDrawable) loadingImage.getDrawable()).start();
		loadingImage.setVisibility(View.VISIBLE);
		playState = PlayerState.LOADING;
	}

	/**
	 * Only a playing player is paused, so a stopped, released or missing one is left alone.
	 */
	private void pausePlayback() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				resetPlayerUi(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resetting the seek target lets the progress handler update freely for a later player.
	 */
	private void releasePlayer() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			seekListener.seekPosition = 0;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSeekBar() {
		seekListener = new SingleVideoSeekListener(this);
		seekBar.setOnSeekBarChangeListener(seekListener);
	}

	/**
	 * The seek target is reset only when a timer existed.
	 */
	private void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTask = null;
			progressTimer = null;
			seekListener.seekPosition = 0;
		}
	}

	@Override
	public void finishWithTransition(boolean isBackTransition) {
		// Only back transitions reach the base class; other calls do nothing.
		if (isBackTransition)
			super.finishWithTransition(isBackTransition);
	}

	void onVideoUrlResolved(boolean success, String url, String thumUrl,
			String errorMsg) {
		// Cleared first so startPlaybackIfReady can request again; results after onDestroy are
		// dropped.
		isRequesting = false;
		if (isFinished) {
			return;
		}
		if (!success) {
			AppUtils.showMessage(errorMsg,false);
			resetPlayerUi(false);
		} else {
			localPath = url;
			// A returned thumbnail replaces the intent's cover; an empty one keeps it.
			if (!TextUtils.isEmpty(thumUrl)) {
				coverUrl = thumUrl;
			}
			startPlayback();
		}
	}

	public void requestVideoUrl() {
		// Set before the device check, so on an unsupported model the flag stays set while the
		// activity finishes.
		isRequesting = true;
		if (!this.isDeviceSupported()) {
			AppUtils.showMessage("该机型不支持此格式视频",false);
			SingleVideoView.this.finish();
			return;
		}
		ResultCallback resultCallback = new ResultCallback() {
			@Override
			public void onResult(final RequestContext request, JsonValue result) {
				final JsonObject json = (JsonObject) result;
				// Results are handled on the UI thread because onVideoUrlResolved updates views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (AppUtils.isResponseSuccess(request, json, false)) {
							String url = json.getString("mp4_url");
							String thumUrl = json.getString("thum_url");
							// A success with an empty mp4_url is treated as a video still under
							// review.
							if (TextUtils.isEmpty(url)) {
								onVideoUrlResolved(false, null, null, "视频正在审核");
							} else {
								onVideoUrlResolved(true, url, thumUrl, null);
							}
						} else {
							String errorMsg = json.getString("error_msg");
							if (TextUtils.isEmpty(errorMsg)) {
								errorMsg = "获取播放地址失败";
							}
							onVideoUrlResolved(false, null, null, errorMsg);
						}
					}
				});
			}
		};
		ApiClient.getShortVideo(sourceId, userId, 1, resultCallback, false);
	}

	void initViews() {
		bgView = findViewById(R.id.bgview);
		
		bgView.setOnClickListener(this);
		
		backButton = (ImageView) findViewById(R.id.back);
		
		arrowImage = (ImageView) findViewById(R.id.videoarrow);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);

		surfaceView.setOnClickListener(this);

		coverImage = (AutoAttachRecyclingImageView) findViewById(R.id.cover);

		loadingImage = (ImageView) findViewById(R.id.loadingImageView);

		seekBarLayout = (LinearLayout) findViewById(R.id.skbLayout);
		seekBarLayout.setVisibility(View.GONE);

		seekBar = (SeekBar) findViewById(R.id.skbProgress);

		currentTimeText = (TextView) findViewById(R.id.progress_begin);

		totalTimeText = (TextView) findViewById(R.id.progress_end);

		initSeekBar();

		// The cover is loaded as a square of the short screen side, falling back to the display
		// width when that is not known.
		coverWidth = DeviceInfo.shortSide;
		if (coverWidth <= 0) {
			coverWidth = this.getResources().getDisplayMetrics().widthPixels;
		}

		// One params object centres both the surface and the cover at wrapped size.
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(videoParams);
		coverImage.setLayoutParams(videoParams);

		coverImage.setVisibility(View.GONE);
		surfaceHolder = surfaceView.getHolder();
		// Older Android versions need push-buffer surfaces for MediaPlayer output; newer ones set
		// this themselves.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// surfaceCreated from this callback is what triggers playback.
		surfaceHolder.addCallback(this);

		backButton.setOnClickListener(this);
	}

	void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
		} else {
			sourceId = extras.getLong("sourceId");
			coverUrl = extras.getString("video_cover");
			Log.d("lee", " getbundle cover is null  " + (coverUrl == null));
			userId = extras.getLong("uid");
			// When the local extras are absent the flag is false and the path null, which leads to
			// a URL request.
			isLocal = extras.getBoolean("local");
			localPath = extras.getString("localpath");
		}
	}

	/**
	 * Needs a created surface and no request in flight. An empty path shows loading and requests a
	 * URL; a known path plays at once and, for remote videos, is also passed to
	 * VideoPathUtils.createVideoFile.
	 */
	void startPlaybackIfReady() {
		if (!surfaceReady) {
			Log.d("lee", " surface not created");
		} else if (!isRequesting) {
			// 请求 url 开始播放
			if (TextUtils.isEmpty(localPath)) {
				showLoading();
				this.requestVideoUrl();
			} else {
				startPlayback();
				if (!isLocal) {
					VideoPathUtils.createVideoFile(localPath);
				} else {
					Log.d("lee", " local path " + localPath);
				}
			}
		}
	}

	void loadCover() {
		// Options are built once, on first use, after initViews has set coverWidth.
		if (displayOptions == null) {
			displayOptions = new ImageLoadOptions();
			displayOptions.setSize(coverWidth, coverWidth);
		}
		coverImage.loadImage(coverUrl, displayOptions, null);
	}

	/**
	 * 当前机型是否支持播放
	 */
	public boolean isDeviceSupported() {
		// Model names are compared with Build.MODEL ignoring case.
		for (String model : UnsupportedDevices.unsupportedDevices) {
			if (model.equalsIgnoreCase(Build.MODEL)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaplayer, int i) {
		AppUtils.log("MediaPlayerMediaPlayerMediaPlayerMediaPlayer", "  " + i + "   "
				+ duration + "   " + playState);
		// Updates during LOADING are skipped, so secondary progress starts only after onPrepared
		// changes the state.
		if (playState != PlayerState.LOADING) {
			updateSecondaryProgress(i);
		}
	}

	@Override
	public void onClick(View view) {
		int i = view.getId();
		if (i == R.id.bgview) {
			stopProgressTimer();
			finish();
		}
		if (i == R.id.back) {
			stopProgressTimer();
			finish();
		}
		if (i == R.id.surfaceview) {
			// Taps on the video are ignored while loading or stalled.
			if (playState != PlayerState.LOADING && !isStalled) {
				stopProgressTimer();
				SingleVideoView.this.finish();
			}
			 else {
				Log.d("lee", "playing state loading not receive click");
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		Log.d("lee", " onCompletion");
		// After stop and release the activity finishes; if stop or release throws
		// IllegalStateException, the player reference is dropped instead.
		resetPlayerUi(false);
		stopProgressTimer();
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				playState = PlayerState.COMPLETED;
				this.finish();
			}
			seekListener.seekPosition = 0;
		} catch (IllegalStateException e) {
			mediaPlayer = null;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.video_single_layout);
		this.readIntentExtras();
		this.initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the activity finished so late URL results are ignored, then frees the player and
		// timer.
		isFinished = true;
		releasePlayer();
		stopProgressTimer();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int i, int j) {
		Log.d("lee", " onerror what =" + i + " extra=" + j);
		resetPlayerUi(false);
		stopProgressTimer();
		// Returning false makes MediaPlayer also call onCompletion, which finishes the activity.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pausing on stop keeps the times and seek bar for a later resume.
		pausePlayback();
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		if (player != null) {
			Log.d("lee", " onprepared");
			// Starts the player, a 1-second progress task from time zero and the bar range; the
			// playing UI appears 300 ms later.
			mediaPlayer.start();
			progressTimer = new Timer();
			progressTask = new ProgressTimerTask(this);
			progressTimer.schedule(progressTask, 0, 1000);
			updateDuration();
			playState = PlayerState.PLAYING;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					SingleVideoView.this.showPlaying();
				}
			}, 300);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		AppUtils.log("size 改变了", j + "   " + k);
		Log.d("lee", " surface surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// The flag must be set before startPlaybackIfReady, which will not play until the surface
		// exists.
		surfaceReady = true;
		Log.d("lee", " surface created");
		startPlaybackIfReady();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d("lee", " surface surfaceDestroyed");
	}
}
